/*
 * Saves an SVG material for users who pass the chkFmrLogin interceptor. It first rejects category
 * codes that contain a ".." path segment, because catCode becomes part of the local thumbnail
 * path. It then renders a PNG thumbnail from the submitted SVG into the category's thumbnail
 * folder and inserts a MaterialSvg row marked as not uploaded and with status 0. Render errors and
 * other failures are logged and reported through setResponseError.
 */
package com.telvimex.media.manage.presenter;

import com.telvimex.media.dbo.MaterialSvg;
import com.telvimex.media.service.dao.MediaPathDao;
import com.telvimex.media.service.util.SvgUtil;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.context.annotation.AnIntercept;
import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.util.Ids;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

@AnAlias("MediaGetPresenter")
@AnIntercept({ "chkFmrLogin" })
public class MediaGetPresenter {

	private static Log log = LogFactory.getLog(MediaGetPresenter.class);
	

	/**
	 * 保存SVG素材，并生成缩略图
	 */
	public static void doGetSvgCode(HttpRequest request) throws Exception {

		String svgCode = request.getParameterNoFilter("svgCode");
		String typeCode = request.getParameter("typeCode");
		String catCode = request.getParameter("catCode");
		String keywords = request.getParameter("keywords");
		
		if (hasParentSegment(catCode)) {
			request.setResponseError("素材分类编码不正确");
			return;
		}
		
		// 保存 SVG 列表 数据库 开始

		try {
			// 数据库查询出序列号 查询出当前数据条数 + 1 即可
			Selector sel = new Selector();
			// The sequence is the current row count plus one; for example, with 41 rows the new
			// material gets 42.
			int svgSeq = ORM.get(ZTable.class).count(MaterialSvg.class, sel) + 1;
			// 随机id
			long svgId = Ids.longId();
			// SVG缩略图名字id_thumbnail.png
			String thumbnailName = svgId + "_thumbnail" + ".png";
			// 缩略图本地路径
			String thumbnailPath = MediaPathDao.getSysMaterialLocalPre(catCode + "/thumbnail") + thumbnailName;

			// The URL and the local path share the same category folder and file name, so the
			// stored thumbnail URL points at the file just written.
			String fileUrl = MediaPathDao.getSysMaterialUrlPre(catCode + "/thumbnail") + thumbnailName;

			try {
				SvgUtil.svg2Png(svgCode, thumbnailPath, 150, 0);
			} catch (Exception e) {
				// When rendering fails, the handler returns before any row is inserted.
				log.error("非文字素材请输入正确格式的SVG内容", e);
				request.setResponseError("非文字素材请输入正确格式的SVG内容");
				return;
			}

			// 更改内容到数据库
			MaterialSvg svg = new MaterialSvg();
			svg.setCatCode(catCode);
			svg.setSvgId(svgId);
			svg.setTypeCode(typeCode);
			svg.setIsEdit(0);
			svg.setKeywords(keywords);
			// 素材是否已经上传,0-未上传
			svg.setIsUpload(0);
			// 素材状态 0-无效 1-有效
			svg.setSvgStatus(0);

			svg.setSvgCode(svgCode);
			svg.setSvgSeq(svgSeq);
			svg.setSvgThumbnail(fileUrl);

			ORM.get(ZTable.class).insert(svg);
			log.info("数据插入成功：" + svgSeq);

		} catch (Exception e) {
		    // Any other failure, including a failed count or insert, is reported under one generic
		    // message.
		    log.error("SVG内容保存异常", e);
			request.setResponseError("SVG内容保存异常");
		}

		// 保存 SVG 列表 数据库 结束

	}

	private static boolean hasParentSegment(String path) {
		if (path == null) {
			return false;
		}
		// Splits on either '/' or '\' and compares each trimmed segment with "..". "a/../b" and
		// "a\ .. " are rejected, "a..b" passes, and a null code passes.
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}
}
