<#-- Materials of a template (all templates when no mediaId is given), sorted by pos. -->
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>模板素材</title></head>
<body>
<h1>模板素材</h1>
<form method="get" action="/mediaMaterialList.htm">
<p>模板号 <input name="mediaId" value="${request.getParameter("mediaId")!}"> <button type="submit">查询</button></p>
</form>
<table border="1">
<tr><th>模板号</th><th>页</th><th>编号</th><th>层次</th><th>类型</th><th>状态</th><th>文件</th><th>内容</th></tr>
<#list materialList as m>
<tr>
<td>${m.mediaId}</td><td>${m.bid}</td><td>${m.mid}</td><td>${m.pos}</td><td>${m.type}</td><td>${m.status}</td><td>${m.fileId!}</td>
<td><code>${m.source!}</code></td>
</tr>
</#list>
</table>
</body>
</html>
