<#-- Templates: paged list by mediaName/status (method=list) with design, materials and delete links; the Action has no add or modify form. -->
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>模板</title></head>
<body>
<h1>模板</h1>
<#if method == "list">
<p><a href="/mediaDesign.htm">新建模板（92x56）</a></p>
<#assign c = pageResult.conditionMap>
<form method="get" action="/media.htm">
名称 <input name="mediaName" value="${c.mediaName!}">
状态 <input name="status" value="${c.status!}">
<button type="submit">查询</button>
</form>
<table border="1">
<tr><th>ID</th><th>预览</th><th>名称</th><th>状态</th><th>类型</th><th>成品尺寸(mm)</th><th>DPI</th><th>创建时间</th><th>更新时间</th><th></th></tr>
<#list pageResult.list as m>
<tr>
<td>${m.mediaId}</td><td><#if m.mediaUrl?has_content><img src="${m.mediaUrl}" width="120"></#if></td>
<td>${m.mediaName}</td><td>${m.status}</td><td>${m.mediaType}</td><td>${m.widthMm}x${m.heightMm}</td><td>${m.dpi}</td><td>${m.createTime}</td><td>${m.updateTime}</td>
<td><a href="/mediaDesign.htm?mediaId=${m.mediaId}">设计</a>
<a href="/mediaMaterialList.htm?mediaId=${m.mediaId}">素材</a>
<a href="/media.htm?method=delete&mediaId=${m.mediaId}" onclick="return confirm('确定删除？')">删除</a></td>
</tr>
</#list>
</table>
<#assign query><#list c as k, v><#if k != "page">&${k?url}=${v?url}</#if></#list></#assign>
<p>共${pageResult.total}条，第${pageResult.pageNo}/${pageResult.totalPages()}页
<#if pageResult.pageNo gt 1><a href="/media.htm?page=${pageResult.pageNo - 1}${query}">上一页</a></#if>
<#if pageResult.pageNo lt pageResult.totalPages()><a href="/media.htm?page=${pageResult.pageNo + 1}${query}">下一页</a></#if></p>
<#else>
<p>模板在设计页中新建和修改。 <a href="/mediaDesign.htm">新建模板</a> <a href="/media.htm">返回列表</a></p>
</#if>
</body>
</html>
