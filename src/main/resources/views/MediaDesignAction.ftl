<#-- Design page: the template (canvas and its pages as SVG), the shared material list, the request's
     parameters and, for card-type orders, the card, its album and the save paths. -->
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>模板设计</title></head>
<body>
<#assign canvas = media.canvas>
<h1>模板设计：${canvas.mediaName!}</h1>
<table border="1">
<tr><th>模板号</th><td id="mediaId">${mediaId}</td></tr>
<tr><th>模板类型</th><td>${paramCat}</td></tr>
<tr><th>成品尺寸(mm)</th><td>${canvas.widthMm} x ${canvas.heightMm}</td></tr>
<tr><th>出血尺寸(mm)</th><td>${canvas.fullWidthMm} x ${canvas.fullHeightMm}（出血 ${canvas.bleedSize}）</td></tr>
<tr><th>像素尺寸</th><td>${canvas.width} x ${canvas.height}，${canvas.dpi} dpi</td></tr>
<tr><th>设计工区(mm)</th><td>${designWidth} x ${designHeight}</td></tr>
<tr><th>纸张(mm)</th><td>${printWidth} x ${printHeight}</td></tr>
<tr><th>页数</th><td>${pageList?size}</td></tr>
<tr><th>素材数</th><td>${media.materialList?size}</td></tr>
<tr><th>编辑模版</th><td>${isTemplateEdit}</td></tr>
<tr><th>可编辑</th><td id="editable">${editable}</td></tr>
<tr><th>上传路径</th><td>${prePath}</td></tr>
<tr><th>产品参数</th><td>${paramJson}</td></tr>
</table>

<h2>页面</h2>
<#list pageList as page>
<div class="page" data-bid="${page.bid}">
<p>第${page?counter}页（bid ${page.bid}<#if page.oddEven == 1>，横版</#if>）</p>
${page.svgCode?no_esc}
</div>
</#list>

<h2>素材</h2>
<table border="1">
<tr><th>编号</th><th>类型</th><th>分类</th><th>关键字</th><th>素材</th></tr>
<#list materialList as m>
<tr>
<td>${m.svgId}</td><td>${m.typeCode}</td><td>${m.catCode!}</td><td>${m.keywords!}</td>
<td><#if (m.svgThumbnail!"")?has_content><img src="${m.svgThumbnail}" alt="${m.svgId}"><#else>${(m.svgCode!"")?no_esc}</#if></td>
</tr>
</#list>
</table>

<#if orderIsCardType??>
<h2>名片</h2>
<p>名片号 ${cardId}，设计单号 ${designId}</p>
<#if cardInfo??>
<table border="1">
<tr><th>姓名</th><td>${cardInfo.userCardName!}</td></tr>
<tr><th>职位</th><td>${cardInfo.position!}</td></tr>
<tr><th>公司</th><td>${cardInfo.companyAlias!}</td></tr>
<tr><th>手机</th><td>${cardInfo.mobile!}</td></tr>
<tr><th>电话</th><td>${cardInfo.landline!}</td></tr>
<tr><th>传真</th><td>${cardInfo.userFax!}</td></tr>
<tr><th>邮箱</th><td>${cardInfo.userEmail!}</td></tr>
<tr><th>QQ</th><td>${cardInfo.userQq!}</td></tr>
<tr><th>微信</th><td>${cardInfo.wxcode!}</td></tr>
<tr><th>网址</th><td>${cardInfo.websiteUrl!}</td></tr>
<tr><th>地址</th><td>${cardInfo.region!}${cardInfo.city!}${cardInfo.district!}${cardInfo.address!}</td></tr>
<tr><th>头像</th><td><#if (cardInfo.cardAvatar!"")?has_content><img src="${cardInfo.cardAvatar}" alt="头像" height="60"></#if></td></tr>
<tr><th>背景</th><td><#if (cardInfo.cardBackground!"")?has_content><img src="${cardInfo.cardBackground}" alt="背景" height="60"></#if></td></tr>
<tr><th>名片地址</th><td>${cardInfo.cardUrl!}</td></tr>
</table>
</#if>
<h3>相册</h3>
<ul>
<#list albumList as img>
<li data-sort="${img.sort}"><img src="${img.imgUrl!}" alt="${img.id}" height="60"></li>
</#list>
</ul>
<p>背景保存路径 ${bkgSavePath}，相册保存路径 ${albumSavePath}</p>
</#if>
</body>
</html>
