<#-- Media parameters: list filtered by paramCat/paramType (method=list), add and modify forms; insert/update redirect back to the list. The Action deletes nothing. -->
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>媒体参数</title></head>
<body>
<#if method == "list">
<h1>媒体参数</h1>
<p><a href="/mediaParam.htm?method=add">新增参数</a></p>
<form method="get" action="/mediaParam.htm">
产品类型 <input name="paramCat" value="${request.getParameter("paramCat")!}">
参数类型 <input name="paramType" value="${request.getParameter("paramType")!}">
<button type="submit">查询</button>
</form>
<table border="1">
<tr><th>产品类型</th><th>参数类型</th><th>参数键</th><th>参数名</th><th>参数值</th><th>描述</th><th>序号</th><th></th></tr>
<#list list as p>
<tr>
<td>${p.paramCat}</td><td>${p.paramType}</td><td>${p.paramKey}</td><td>${p.paramName}</td><td>${p.paramValue!}</td><td>${p.paramDesc!}</td><td>${p.paramIndex}</td>
<td><a href="/mediaParam.htm?method=modify&data=${(p.paramCat + "," + p.paramKey)?url}">修改</a></td>
</tr>
</#list>
</table>
<#else>
<#assign p = item!{}>
<h1><#if method == "add">新增<#else>修改</#if>媒体参数</h1>
<form method="post" action="/mediaParam.htm?method=<#if method == "add">insert<#else>update</#if>">
<p>产品类型 <input name="paramCat" value="${p.paramCat!}"<#if method != "add"> readonly</#if>></p>
<p>参数类型 <input name="paramType" value="${p.paramType!}"></p>
<p>参数键 <input name="paramKey" value="${p.paramKey!}" maxlength="50"<#if method != "add"> readonly</#if>></p>
<p>参数名 <input name="paramName" value="${p.paramName!}" maxlength="50"></p>
<p>参数值 <input name="paramValue" value="${p.paramValue!}" maxlength="512"></p>
<p>描述 <input name="paramDesc" value="${p.paramDesc!}" maxlength="200"></p>
<p>序号 <input name="paramIndex" value="${p.paramIndex!}"></p>
<p><button type="submit">保存</button> <a href="/mediaParam.htm">返回列表</a></p>
</form>
</#if>
</body>
</html>
