<#-- SVG materials: paged filtered list (method=list), add forms (SVG text, or an uploaded image as multipart), modify form; insert/update/delete redirect back to the list. -->
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>SVG素材</title></head>
<body>
<#if method == "list">
<h1>SVG素材</h1>
<p><a href="/materialSvg.htm?method=add">新增素材</a></p>
<#assign c = pageResult.conditionMap>
<form method="get" action="/materialSvg.htm">
素材ID <input name="svgId" value="${c.svgId!}">
素材类型 <select name="typeCode"><option value="">全部</option>
<#list ["text", "bg", "image", "qcode"] as t><option value="${t}"<#if t == c.typeCode!""> selected</#if>>${t}</option></#list>
</select>
分类编码 <input name="catCode" value="${catCode!}">
关键字 <input name="svgKeywords" value="${c.svgKeywords!}">
<button type="submit">查询</button>
</form>
<table border="1">
<tr><th>ID</th><th>缩略图</th><th>素材类型</th><th>分类编码</th><th>关键字</th><th>状态</th><th>序号</th><th>可编辑</th><th>上传</th><th></th></tr>
<#list pageResult.list as svg>
<tr>
<td>${svg.svgId}</td><td><#if svg.svgThumbnail?has_content><img src="${svg.svgThumbnail}" width="75"></#if></td>
<td>${svg.typeCode}</td><td>${svg.catCode}</td><td>${svg.keywords!}</td><td>${svg.svgStatus}</td><td>${svg.svgSeq}</td><td>${svg.isEdit}</td><td>${svg.isUpload}</td>
<td><a href="/materialSvg.htm?method=modify&svgId=${svg.svgId}">修改</a>
<a href="/materialSvg.htm?method=delete&svgId=${svg.svgId}" onclick="return confirm('确定删除？')">删除</a></td>
</tr>
</#list>
</table>
<#assign query><#list c as k, v><#if k != "page">&${k?url}=${v?url}</#if></#list></#assign>
<p>共${pageResult.total}条，第${pageResult.pageNo}/${pageResult.totalPages()}页
<#if pageResult.pageNo gt 1><a href="/materialSvg.htm?page=${pageResult.pageNo - 1}${query}">上一页</a></#if>
<#if pageResult.pageNo lt pageResult.totalPages()><a href="/materialSvg.htm?page=${pageResult.pageNo + 1}${query}">下一页</a></#if></p>
<#elseif method == "add">
<h1>新增SVG素材</h1>
<p>现有素材${num}个</p>
<h2>SVG内容</h2>
<form method="post" action="/materialSvg.htm?method=insert">
<p>素材类型 <select name="typeCode"><#list ["text", "bg", "image", "qcode"] as t><option value="${t}">${t}</option></#list></select></p>
<p>分类编码 <input name="catCode" maxlength="16"></p>
<p>关键字 <input name="keywords"></p>
<p>序号 <input name="svgSeq" value="${num + 1}"></p>
<p>可编辑 <input name="isEdit" value="0"></p>
<p>SVG <textarea name="svgCode" rows="10" cols="80"></textarea></p>
<p><button type="submit">保存</button> <a href="/materialSvg.htm">返回列表</a></p>
</form>
<h2>上传图片（png、jpg）</h2>
<form method="post" action="/materialSvg.htm?method=insert" enctype="multipart/form-data">
<p>素材类型 <select name="typeCode"><#list ["image", "qcode"] as t><option value="${t}">${t}</option></#list></select></p>
<p>分类编码 <input name="catCode" maxlength="16"></p>
<p>关键字 <input name="keywords"></p>
<p>序号 <input name="svgSeq" value="${num + 1}"></p>
<p>可编辑 <input name="isEdit" value="0"></p>
<p>图片 <input type="file" name="file" accept="image/png,image/jpeg"></p>
<p><button type="submit">上传</button> <a href="/materialSvg.htm">返回列表</a></p>
</form>
<#else>
<h1>修改SVG素材</h1>
<#if item.svgThumbnail?has_content><p><img src="${item.svgThumbnail}"></p></#if>
<form method="post" action="/materialSvg.htm?method=update">
<input type="hidden" name="svgId" value="${item.svgId}">
<input type="hidden" name="isUpload" value="${item.isUpload}">
<p>素材类型 <input name="typeCode" value="${item.typeCode}" readonly></p>
<p>分类编码 <input name="catCode" value="${item.catCode}" readonly></p>
<p>关键字 <input name="keywords" value="${item.keywords!}"></p>
<p>状态 <input name="svgStatus" value="${item.svgStatus}"></p>
<p>序号 <input name="svgSeq" value="${item.svgSeq}"></p>
<p>可编辑 <input name="isEdit" value="${item.isEdit}"></p>
<p>SVG <textarea name="svgCode" rows="10" cols="80"<#if item.isUpload == 1> readonly</#if>>${item.svgCode}</textarea></p>
<p><button type="submit">保存</button> <a href="/materialSvg.htm">返回列表</a></p>
</form>
</#if>
</body>
</html>
