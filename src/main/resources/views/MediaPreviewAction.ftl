<#-- Preview page: the Action sets no attributes; the editor page fills it in. -->
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>预览</title></head>
<body>
<h1>预览</h1>
<div id="preview"></div>
</body>
</html>
