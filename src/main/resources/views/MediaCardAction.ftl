<#-- E-card of a design order: the card fields, its album (by sort), uploads to the save paths; read-only once the order is past 55. -->
<#assign card = cardInfo!{}>
<#assign ro = editable?then("", " readonly")>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>电子名片</title></head>
<body>
<h1>电子名片 ${cardId}（订单 ${designId}）</h1>
<#if !editable><p class="readonly">订单已定稿，名片只读</p></#if>
<form class="call" method="post" action="/presenter.htm?method=MediaCardPresenter.doUpdateCard">
<input type="hidden" name="cardId" value="${cardId}"><input type="hidden" name="designId" value="${designId}">
<p>姓名 <input name="userCardName" value="${card.userCardName!}" maxlength="50"${ro}></p>
<p>职位 <input name="position" value="${card.position!}" maxlength="30"${ro}></p>
<p>公司 <input name="companyAlias" value="${card.companyAlias!}" maxlength="100"${ro}></p>
<p>手机 <input name="mobile" value="${card.mobile!}"${ro}></p>
<p>座机 <input name="landline" value="${card.landline!}"${ro}></p>
<p>微信 <input name="wxcode" value="${card.wxcode!}"${ro}></p>
<p>QQ <input name="userQq" value="${card.userQq!}"${ro}></p>
<p>邮箱 <input name="userEmail" value="${card.userEmail!}"${ro}></p>
<p>传真 <input name="userFax" value="${card.userFax!}"${ro}></p>
<p>网址 <input name="websiteUrl" value="${card.websiteUrl!}"${ro}></p>
<p>地址 <input name="address" value="${card.address!}"${ro}></p>
<p>简介 <textarea name="userRemark" rows="4"${ro}>${card.userRemark!}</textarea></p>
<p>头像 <input name="cardAvatar" value="${card.cardAvatar!}"${ro}><#if card.cardAvatar?has_content> <img src="${card.cardAvatar}" height="48"></#if></p>
<p>背景 <input name="cardBackground" value="${card.cardBackground!}"${ro}> 类型 <input name="cardBackgroundType" value="${card.cardBackgroundType!0}"${ro}><#if card.cardBackground?has_content> <img src="${card.cardBackground}" height="48"></#if></p>
<#if editable><p><button type="submit">保存名片</button></p></#if>
</form>
<h2>相册</h2>
<#assign album = (albumList![])?sort_by("sort")>
<ul class="album">
<#list album as img>
<li><img src="${img.imgUrl!}" height="96"> ${img.id}<#if editable>
<form class="call" method="post" action="/presenter.htm?method=MediaCardPresenter.doDelAlbumImgById" style="display:inline"><input type="hidden" name="imgId" value="${img.id}"><button type="submit">删除</button></form></#if></li>
</#list>
</ul>
<#if editable>
<form class="call" method="post" action="/presenter.htm?method=MediaCardPresenter.doSortAlbumList">
<p>相册顺序 <input name="imageIds" value="<#list album as img>${img.id}<#sep>,</#list>" size="60"> <button type="submit">保存顺序</button></p>
</form>
<form id="upload">
<p>上传 <select name="renewType"><option value="1" data-path="${albumSavePath}">相册图片</option><option value="2" data-path="${bkgSavePath}">背景</option><option value="3" data-path="">头像</option></select>
<input type="file" name="file" accept="image/*"> <button type="submit">上传</button></p>
</form>
<script>
function done(r) { return r.text().then(function(t) { if (r.ok) location.reload(); else alert(t); return t; }); }
document.querySelectorAll("form.call").forEach(function(f) {
	f.onsubmit = function() { fetch(f.action, {method: "POST", body: new URLSearchParams(new FormData(f))}).then(done); return false; };
});
document.getElementById("upload").onsubmit = function() {
	var f = this, type = f.renewType, data = new FormData();
	data.append("path", type.options[type.selectedIndex].dataset.path);
	data.append("file", f.file.files[0]);
	fetch("/service/upload", {method: "POST", body: data}).then(function(r) {
		if (!r.ok) return done(r);
		return r.json().then(function(up) {
			return fetch("/presenter.htm?method=MediaCardPresenter.doUplaodDzmpFile", {method: "POST",
				body: new URLSearchParams({cardId: "${cardId}", renewType: type.value, fileId: up.fileId})}).then(done);
		});
	});
	return false;
};
</script>
</#if>
</body>
</html>
