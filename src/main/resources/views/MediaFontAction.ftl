<#-- Fonts: paged list by fontIndex; order, status and install go to the presenter endpoint (alias MediaFontAction), which answers in plain text. -->
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>字体</title></head>
<body>
<h1>字体</h1>
<form method="post" action="/presenter.htm?method=MediaFontAction.doCreateFont">
<button type="submit">安装待安装字体（/opt/fonts/font）</button>
</form>
<table border="1">
<tr><th>序号</th><th>字体名称</th><th>文件名</th><th>预览</th><th>状态</th><th>字体路径</th><th>修改序号</th><th>修改状态</th></tr>
<#list pageResult.list as f>
<tr>
<td>${f.fontIndex}</td><td>${f.fontName}</td><td>${f.fileName}</td><td><img src="${f.fontSvg}" alt="${f.fontName}"></td><td>${f.fontStatus}</td><td>${f.fontPath!}</td>
<td><form method="post" action="/presenter.htm?method=MediaFontAction.doModifyFontIndex">
<input type="hidden" name="fontName" value="${f.fontName}"><input name="fontIndex" value="${f.fontIndex}" size="4"> <button type="submit">保存</button></form></td>
<td><form method="post" action="/presenter.htm?method=MediaFontAction.doModifyStatus">
<input type="hidden" name="fontName" value="${f.fontName}"><select name="fontStatus">
<#list [0, 1] as s><option value="${s}"<#if s == f.fontStatus> selected</#if>>${s}</option></#list>
</select> <button type="submit">保存</button></form></td>
</tr>
</#list>
</table>
<p>共${pageResult.total}条，第${pageResult.pageNo}/${pageResult.totalPages()}页
<#if pageResult.pageNo gt 1><a href="/mediaFont.htm?page=${pageResult.pageNo - 1}&page.size=${pageResult.pageSize}">上一页</a></#if>
<#if pageResult.pageNo lt pageResult.totalPages()><a href="/mediaFont.htm?page=${pageResult.pageNo + 1}&page.size=${pageResult.pageSize}">下一页</a></#if></p>
</body>
</html>
