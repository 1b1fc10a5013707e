<#-- Material categories: list (method=list), add and modify forms; insert/update/delete redirect back to the list. -->
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>素材分类</title></head>
<body>
<#if method == "list">
<h1>素材分类</h1>
<p><a href="/materialCat.htm?method=add">新增分类</a></p>
<table border="1">
<tr><th>编码</th><th>素材类型</th><th>名称</th><th>状态</th><th>标签</th><th>序号</th><th></th></tr>
<#list result as cat>
<tr>
<td>${cat.catCode}</td><td>${cat.typeCode}</td><td>${cat.catName}</td><td>${cat.catStatus}</td><td>${cat.catLabel!}</td><td>${cat.catSeq}</td>
<td><a href="/materialCat.htm?method=modify&catCode=${cat.catCode?url}">修改</a>
<a href="/materialCat.htm?method=delete&catCode=${cat.catCode?url}" onclick="return confirm('确定删除？')">删除</a></td>
</tr>
</#list>
</table>
<#else>
<#assign cat = item!{}>
<h1><#if method == "add">新增<#else>修改</#if>素材分类</h1>
<form method="post" action="/materialCat.htm?method=<#if method == "add">insert<#else>update</#if>">
<p>编码 <input name="catCode" value="${cat.catCode!}" maxlength="16"<#if method != "add"> readonly</#if>></p>
<p>素材类型 <select name="typeCode">
<#list ["text", "bg", "image", "qcode"] as t><option value="${t}"<#if t == (cat.typeCode)!""> selected</#if>>${t}</option></#list>
</select></p>
<p>名称 <input name="catName" value="${cat.catName!}" maxlength="20"></p>
<p>状态 <input name="catStatus" value="${cat.catStatus!0}"></p>
<p>标签 <input name="catLabel" value="${cat.catLabel!}"></p>
<p>序号 <input name="catSeq" value="${cat.catSeq!}"></p>
<p><button type="submit">保存</button> <a href="/materialCat.htm">返回列表</a></p>
</form>
</#if>
</body>
</html>
