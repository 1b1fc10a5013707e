/*
 * HTTP endpoints for a media template editor: each one reads request parameters, checks them,
 * calls the ORM and the MediaDao, MediaPathDao and PdfDao helpers, and writes a JSON or error
 * response back through HttpRequest. Text is turned into per-character glyph path data, and remote
 * or Base64 images become stored upload files. Template saves and PDF builds return a handle id,
 * which the client then polls through the two status queries. Page endpoints add, copy and delete
 * a template's backgrounds, materials and cover materials, and reposition cover materials by page
 * parity through updateCoverMaterialSource. Every method is static; the only shared state is the
 * logger and the host list read from configuration once, when the class loads.
 */
package com.telvimex.media.manage.presenter;

import com.telvimex.media.dbo.MaterialSvg;
import com.telvimex.media.dbo.MediaBg;
import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.dbo.MediaCoverMaterial;
import com.telvimex.media.dbo.MediaMaterial;
import com.telvimex.media.dbo.MediaTempImage;
import com.telvimex.media.manage.MediaEditBootstrap;
import com.telvimex.media.service.dao.BaiduDao;
import com.telvimex.media.service.dao.MediaDao;
import com.telvimex.media.service.dao.MediaPathDao;
import com.telvimex.media.service.dao.PdfDao;
import com.telvimex.media.service.handler.MediaHandlePdfModel;
import com.telvimex.media.service.model.MediaModel;
import com.telvimex.media.service.util.FontUtil;
import com.telvimex.media.service.util.SanselanUtil;
import com.telvimex.media.service.util.UnitUtil;
import com.telvimex.media.service.util.qrcode.QrcodeUtil;

import java.awt.Font;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.context.annotation.AnIntercept;
import org.telvimex.httpd.validate.ones.IsNotEmpty;
import org.telvimex.httpd.validate.onex.IsInteger;
import org.telvimex.kernel.Global;
import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnFilterNot;
import org.telvimex.kernel.annotation.AnTransaction;
import org.telvimex.kernel.extend.HashMapSO;
import org.telvimex.kernel.extend.HashMapSV;
import org.telvimex.kernel.extend.MapSO;
import org.telvimex.kernel.httpclient.HttpGetStream;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.paging.PageResult;
import org.telvimex.kernel.util.DateTimes;
import org.telvimex.kernel.util.Files;
import org.telvimex.kernel.util.Ids;
import org.telvimex.kernel.util.Lists;
import org.telvimex.kernel.util.Objects;
import org.telvimex.kernel.util.Strings;
import org.telvimex.kernel.util.Validates;
import org.telvimex.kernel.util.Zips;
import org.telvimex.kernel.util.codes.Base64;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;
import org.telvimex.orm.dbo.Updater;
import org.telvimex.uploadlarge.dbo.UpllFile;

@AnAlias("MediaPresenter")
@AnIntercept("chkZmrLogin")
public class MediaPresenter
{
	private static Log log = LogFactory.getLog(MediaPresenter.class);
	
	/**
	 * Read once when the class loads from config section "media", key "fetchInternalHosts",
	 * defaulting to empty; isPublicUrl splits it with Lists.toStringList and compares each entry
	 * against the URL host exactly.
	 */
	private static String fetchInternalHosts = Global.getString("media", "fetchInternalHosts", "");//虽解析到内网地址也可读取图片的主机

	/**
	 * 素材ID读取SVGPATH内容
	 * 
	 *
	 * @param request
	 * @param svgId
	 * @throws Exception
	 */
	@AnFilterNot
	public static void getMediaSvg(HttpRequest request, long svgId) throws Exception
	{
		// Loads the material row by its primary key and returns its string form as the response
		// body.
		MaterialSvg svg = ORM.get(ZTable.class).item(MaterialSvg.class, svgId);
		request.setResponseResult(svg.toString());
	}
	
	/**
	 * 转换成pathData返回
	 * 
	 *
	 * @param request
	 * @param name 字体名称
	 * @param style 字体样式
	 * @param fontSize 字体大小
	 * @param str 文本
	 * @param wordsList 每个字对应的字体样式
	 */
	@AnFilterNot
	public static void getPathData(HttpRequest request,String name, int style, String fontSize, String str,String wordsList)
	{
		// UnitUtil.convert turns the client's size string into the integer point size that every
		// Font in this method uses, including the per-character override fonts.
		int size=UnitUtil.convert(fontSize);
		Font font=new Font(name,style,size);
		List<String> words=null;
		// wordsList is a JSON array of JSON strings, one per character of the whole text with the
		// newlines left out; when it is absent, every character uses the base font.
		if(!Validates.isEmpty(wordsList)) words=Jsons.toList(wordsList,String.class);
		
		// split drops trailing empty strings, so "a\n\n" gives one line, while "" gives one empty
		// line; each resulting line produces exactly one entry in dataList.
		String[] strArray=str.split("\n");//文本按回车拆分开
		
		// A running index into words that is shared across lines, so per-character styles are
		// consumed in text order. For "ab\ncd", line one uses entries 0 and 1 and line two uses 2
		// and 3.
		int wordsIndex=0;
		List<String> dataList=new ArrayList<>();
		List<Double> lhList=new ArrayList<>();
		List<Double> tyList=new ArrayList<>();
		List<Float> ulOffsetList=new ArrayList<>();
		List<Float> ulThicknessList=new ArrayList<>();
		
		for(int i=0;i<strArray.length;i++)
		{
			String lineStr=strArray[i];
			// An empty line still adds a zeroed placeholder so that client line positions stay
			// aligned, but it consumes no word entries and adds nothing to the metric lists.
			if(Validates.isEmpty(lineStr))
			{
				Map<String, Object> map=new HashMap<>();
				map.put("dx",0);
				map.put("width",0);
				map.put("x",0);
				map.put("y",0);
				map.put("pathList","");
				dataList.add(Jsons.toString(map));
			}
			else
			{
				// list holds one JSON object per character of the line, in character order; entry
				// j is later patched for character j.
				List<String> list=FontUtil.toPathData(font, lineStr);
				Rectangle2D rect=FontUtil.getRectangle2D(font, lineStr);
				LineMetrics lm=FontUtil.getLineMetrics(font,str);
				if(words!=null)
				{
					// Characters beyond the end of words keep the base font's path, because the
					// inner check simply stops matching.
					for(int j=0;j<lineStr.length();j++)
					{
						if(wordsIndex<words.size())
						{
							HashMapSV<String> word=Jsons.toMapSV(words.get(wordsIndex), String.class);
							wordsIndex++;
							
							// Only the value "1" counts as bold; it maps to style 1 (Font.BOLD),
							// and anything else, including a missing value, maps to 0
							// (Font.PLAIN).
							int wordWeight="1".equals(word.get("fontWeight"))?1:0;
							String fontFamily=word.get("fontFamily");
							// The glyph is regenerated only when the character's family or weight
							// differs from the base font. For example, name "Arial" with style 0
							// and a word of {fontFamily:"Arial",fontWeight:"1"} triggers a bold
							// re-render.
							if(!name.equals(fontFamily) || style!=wordWeight)
							{
								Font wordFont=new Font(fontFamily,wordWeight,size);
								Map<String, Object> wordPath=FontUtil.toEachPathByChar(wordFont, lineStr.charAt(j));
								String pathD=Strings.valueOf(wordPath.get("d"));
								
								// Only the "d" path string is swapped into the existing
								// per-character object; its other keys from the base-font
								// rendering are left unchanged.
								Map<String, String> map=Jsons.toMapSV(list.get(j), String.class).instance();
								map.put("d",pathD);
								list.set(j,Jsons.toString(map));
							}
						}
					}
				}
				
				// Height and y are collected per non-empty line so that the response can report
				// the largest values across all lines.
				lhList.add(rect.getHeight());
				tyList.add(rect.getY());
				
				ulOffsetList.add(lm.getUnderlineOffset());
				ulThicknessList.add(lm.getUnderlineThickness());
				
				Map<String, Object> map=new HashMap<>();
				map.put("dx",FontUtil.getShape(font, lineStr, 0).getBounds().getX());
				map.put("width",rect.getWidth());
				map.put("x",rect.getX());
				map.put("y",rect.getY());
				map.put("pathList", list);
				
				map.put("underlineOffset", lm.getUnderlineOffset());
				map.put("underlineThickness", lm.getUnderlineThickness());
				
				dataList.add(Jsons.toString(map));
			}
		}
		
		// Each aggregate falls back to 0 when every line was empty, which avoids Collections.max
		// throwing on an empty list.
		Double lineHeight=lhList.isEmpty()?0d:Collections.max(lhList);
		Double textY=tyList.isEmpty()?0d:Collections.max(tyList);
		
		Float underlineOffset=ulOffsetList.isEmpty()?0f:Collections.max(ulOffsetList);
		Float underlineThickness=ulThicknessList.isEmpty()?0f:Collections.max(ulThicknessList);
		
		Map<String, Object> map=new HashMap<>();
		map.put("textY", textY);
		map.put("lineHeight",lineHeight);
		map.put("underlineOffset", underlineOffset);
		map.put("underlineThickness", underlineThickness);
		// The data field is itself a JSON string of JSON strings, one per line, so the client has
		// to parse it twice.
		map.put("data", Jsons.toString(dataList));
		
		request.setResponseResult(Jsons.toString(map));
	}
	
	/**
	 * 下载远程图片
	 * 
	 *
	 * @param request
	 * @param imgUrl 远程图片地址
	 * @param mediaId 模板ID
	 * @throws Exception
	 */
	@AnFilterNot
	public static void downloadImage(HttpRequest request,String imgUrl,long mediaId) throws Exception
	{
		// A refused internal or non-HTTP URL answers with the same 701 timeout message as a failed
		// fetch, so both cases look alike to the caller.
		if(!isPublicUrl(imgUrl))//内网地址不读取，按读取失败返回
		{
			request.setResponseResult(701, "读取网络图片超时，请重试");
			return;
		}
		
		// The connect timeout is set to 10 in HttpGetStream's own unit; any status other than 200
		// is reported as the 701 read failure.
		HttpGetStream conn=new HttpGetStream(imgUrl);
		conn.setConnectTimeout(10);
		conn.execute();
		if(conn.getResponseStatus()!=200)
			request.setResponseResult(701, "读取网络图片超时，请重试");
		else
		{
			// checkImageInfo runs on the downloaded bytes before anything is stored; if it throws,
			// the exception leaves the method and nothing is written.
			byte[] bytes=conn.getBytes();
			SanselanUtil.checkImageInfo(bytes);
			
			String fileName=new StringBuilder().append(Ids.longId()).append(".jpg").toString();//后缀都按jpg保存
			String curDate=DateTimes.getDateTime8String();
			String jpgFile=new StringBuilder().append(MediaPathDao.getDesignMaterialLocalPre(curDate)).append(fileName).toString();
			
			// 10 * 1024 * 1024 = 10485760 bytes. The size limit is checked after the file name and
			// path are built but before createUpllFile writes anything.
			if (bytes.length > 10 * 1024 * 1024)
			{
				request.setResponseResult(701, "图片最大支持10M");
				return;
			}
			
			// Every image is saved under a fresh numeric id with a .jpg suffix in the dated
			// design-material folder; a null result means the stored file record could not be
			// created.
			UpllFile file=MediaPathDao.createUpllFile(bytes, jpgFile);
			if(file==null)
			{
				request.setResponseResult(703,"加载网络图片失败，请重试!");
			}
			else
			{
				request.setResponseResult(Jsons.toString("fileId",file.getFileId(),"fileUrl",file.getFileUrl()));
			}
		}
	}
	
	/**
	 * 是否可读取的网络图片地址：http、https且主机不解析到内网地址（media.fetchInternalHosts配置的主机除外）
	 * 
	 *
	 * @param imgUrl 远程图片地址
	 */
	private static boolean isPublicUrl(String imgUrl)
	{
		// Any failure in this block counts as not public and returns false: a malformed URL, a
		// failed DNS lookup or a missing host.
		try
		{
			URL url=new URL(imgUrl);
			// Only http and https pass, compared without regard to case; file, ftp and every other
			// scheme are rejected before any name lookup.
			if(!"http".equalsIgnoreCase(url.getProtocol()) && !"https".equalsIgnoreCase(url.getProtocol()))
				return false;
			// An exact host-name match against the configured list returns true without resolving
			// the host at all.
			if(Lists.toStringList(fetchInternalHosts).contains(url.getHost()))
				return true;
			// Every address the host resolves to is checked, so a single private address among
			// several public ones is enough to reject the URL.
			for(InetAddress address:InetAddress.getAllByName(url.getHost()))
			{
				// The final clause catches IPv6 unique local addresses (fc00::/7), whose first
				// byte is 0xfc or 0xfd, because isSiteLocalAddress covers only the older fec0::/10
				// range.
				if(address.isLoopbackAddress() || address.isAnyLocalAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress() || (address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc))
					return false;
			}
			return true;
		}
		catch(Exception e)
		{
			// Returns false on any exception, so downloadImage gives its 701 reply and never opens
			// a connection.
			return false;
		}
	}
	
	/**
	 * 保存本地图片→抠图
	 * 
	 *
	 * @param request
	 * @param fileData 图片的Base64
	 * @param mediaId	模板ID
	 * @throws Exception
	 */
	public static void saveLocalImage(HttpRequest request, String fileData,long mediaId) throws Exception
	{
		// fileData is expected in data-URL form, "header,base64"; parts[1] is the Base64 payload,
		// and input without a comma throws an ArrayIndexOutOfBoundsException.
		String[] parts=fileData.split(",");
		byte [] bytes=Base64.decode(parts[1]);
		String fileName=new StringBuilder().append(Ids.longId19()).append(".jpg").toString();//后缀都按jpg保存
		String curDate=DateTimes.getDateTime8String();
		
		// 5 * 1024 * 1024 = 5242880 bytes is the limit that applies here, checked before the image
		// check and before any write.
		if (bytes.length > 5 * 1024 * 1024)
		{
			request.setResponseResult(701, "图片最大支持10M");
			return;
		}
		
		// The image is validated before the path is built and createUpllFile stores it; if the
		// check throws, the exception leaves this method.
		SanselanUtil.checkImageInfo(bytes);
		String jpgFile=new StringBuilder().append(MediaPathDao.getDesignMaterialLocalPre(curDate)).append(fileName).toString();
		UpllFile file=MediaPathDao.createUpllFile(bytes, jpgFile);
		
		if(file==null)
		{
			request.setResponseResult(701,"读取图片失败，请重试！");
		}
		else
		{
			request.setResponseResult(Jsons.toString("fileId",file.getFileId(),"fileUrl",file.getFileUrl()));
		}
	}
	
	/**
	 * 保存模板数据
	 * 
	 *
	 * @param request
	 * @throws Exception
	 */
	@AnFilterNot
	public static void doSaveMediaData(HttpRequest request) throws Exception
	{
		String mediaJson=request.getParameterNoFilter("mediaJson");
		// The media JSON is read with getParameterNoFilter, and blank or whitespace-only content
		// is rejected before any database access.
		if(Validates.isEmptyBlank(mediaJson))
		{
			request.setResponseError("素材内容不能为空");
			return;
		}
		
		long mediaId=request.getParameterLong("mediaId");
		// Zero passes this check; only negative ids are refused.
		if(mediaId<0)
		{
			request.setResponseError("未知模板号");
			return;
		}
		
		MediaCanvas canvas=ORM.get(ZTable.class).item(MediaCanvas.class, mediaId);
		// isEdit value 1 marks a template as locked. A template with no canvas row yet is allowed
		// through, so a first save can create it.
		if(canvas!=null && canvas.getIsEdit()==1)
		{
			request.setResponseError("该模板为不允许编辑状态");
			return;
		}
		
		// The JSON is mapped onto MediaModel and saved synchronously; on success no response body
		// is set.
		MediaModel media=Jsons.toObject(mediaJson,MediaModel.class);
		MediaDao.saveMedia(media);
	}
	
	/**
	 * 判断模板是否正在保存或者生成PDF
	 * 
	 *
	 * @param request
	 * @throws Exception
	 */
	public static void doIsSaveingOrTopdf(HttpRequest request) throws Exception
	{
		long mediaId=request.getParameterLong("mediaId");
		// Negative ids are clamped to 0, so the lookup still runs and usually finds no row.
		mediaId=mediaId<0?0:mediaId;
		
		MediaCanvas canvas=ORM.get(ZTable.class).item(MediaCanvas.class, mediaId);
		if(canvas!=null && canvas.getIsEdit()==1)
		{
			request.setResponseError("该模板为不允许编辑状态");
			return;
		}
		
		Map<String,Object> jsonMap=new HashMap<String,Object>();
		// isEdit 2 means a save is in progress and 3 means a PDF build is in progress; with no
		// canvas row, both flags are false. Value 1 has already returned an error above.
		jsonMap.put("isSaveing",canvas!=null?canvas.getIsEdit()==2:false);
		jsonMap.put("isHandelTopdf",canvas!=null?canvas.getIsEdit()==3:false);
		request.setResponseResult(Jsons.toString(jsonMap));
	}
	
	
	/**
	 * 操作模板保存信息MediaModel
	 * 
	 *
	 * @param request
	 * @throws Exception
	 */
	@AnFilterNot
	public static void doSaveMedia(HttpRequest request) throws Exception
	{
		// paramJson is optional and is passed through as-is; only mediaJson must be non-blank.
		String mediaJson=request.getParameterNoFilter("mediaJson");
		String paramJson=request.getParameterNoFilter("paramJson");
		if(Validates.isEmptyBlank(mediaJson))
		{
			request.setResponseError("素材内容不能为空");
			return;
		}
		long mediaId=request.getParameterLong("mediaId");
		if(mediaId<0)
		{
			request.setResponseError("未知模板号");
			return;
		}
		
		MediaCanvas canvas=ORM.get(ZTable.class).item(MediaCanvas.class, mediaId);
		if(canvas!=null && canvas.getIsEdit()==1)
		{
			request.setResponseError("该模板为不允许编辑状态");
			return;
		}
		
		// The save is queued as a handle model; a positive id is returned for the client to poll
		// with doQuerySaveMediaStatus, and 0 or less is treated as a failure.
		long saveHandelId=MediaDao.doSaveMediaHandleModel(mediaId, mediaJson, paramJson);
		if(saveHandelId<=0)
		{
			request.setResponseError("服务端未能正确处理");
			return;
		}
		else
		{
			request.setResponseResult(Jsons.toString("saveHandelId",saveHandelId));
		}
	}
	
	@AnFilterNot
	public static void doAutoSaveMedia(HttpRequest request) throws Exception
	{
		// This is the same non-empty rule as in doSaveMedia, applied through the request validator
		// so that its message comes from getAlertMsg.
		request.addValidate(new IsNotEmpty("mediaJson", "素材内容不能为空"));
		if(request.chkValidate()==false)
		{
			request.setResponseError(request.getAlertMsg());
			return;
		}
		String mediaJson=request.getParameterNoFilter("mediaJson");
		String paramJson=request.getParameterNoFilter("paramJson");
		// isDoImg defaults to false, so an ordinary autosave does not regenerate preview images.
		boolean isDoImg=request.getParameterBoolean("isDoImg", false);
		
		long mediaId=request.getParameterLong("mediaId");
		if(mediaId<0)
		{
			request.setResponseError("未知模板号");
			return;
		}
		
		MediaCanvas canvas=ORM.get(ZTable.class).item(MediaCanvas.class, mediaId);
		if(canvas!=null && canvas.getIsEdit()==1)
		{
			request.setResponseError("该模板为不允许编辑状态");
			return;
		}
		
		if(canvas==null)
		{
			request.setResponseError("模板模板不存在");
			return;
		}
			
		// When the count for this id is 0 or less, isDoImg is forced true, and the same flag is
		// passed for both image arguments of the handle model below.
		if(ORM.get(ZTable.class).count(MediaCanvas.class, mediaId)<=0)
		{
			isDoImg=true;//是第一次保存时
		}
		
		//默认为自动保存，不去生成预览图
		long saveHandelId=MediaDao.doSaveMediaHandleModel(mediaId, mediaJson, paramJson,isDoImg,isDoImg);
		// A positive id is returned for polling, just as in doSaveMedia.
		if(saveHandelId<=0)
		{
			request.setResponseError("服务端未能正确处理");
			return;
		}
		else
		{
			request.setResponseResult(Jsons.toString("saveHandelId",saveHandelId));
		}
	}
	
	
	/**
	 * 查询保存模板数据状态
	 * 
	 *
	 * @param request
	 * @throws Exception
	 */
	public static void doQuerySaveMediaStatus(HttpRequest request) throws Exception
	{
		// Returns the JSON of the handle model's current state; the true argument is passed
		// straight through to MediaDao.
		long saveHandelId=request.getParameterLong("saveHandelId");
		request.setResponseResult(Jsons.toString(MediaDao.doQueryMediaHandleModel(saveHandelId,true)));
	}
	
	/**
	 * 查询后台生成文件状态
	 * 
	 *
	 * @param request
	 * @throws Exception
	 */
	public static void doQueryHandelPdfStatus(HttpRequest request) throws Exception
	{
		// This is the PDF counterpart of the save status query and takes the pdfHandelId returned
		// by doDownloadFile for file types 2 and 5.
		long pdfHandelId=request.getParameterLong("pdfHandelId");
		request.setResponseResult(Jsons.toString(MediaDao.doQueryMediaHandlePdfModel(pdfHandelId,true)));
	}
	
	/**
	 * 查询素材
	 *
	 * @param request		入参
	 * @return				无，出参直接输出到客户端
	 */
	public static void doQueryMaterial(HttpRequest request) throws Exception
	{
		// page defaults to 1 and pageSize to 27; the echoed parameters and totalPages let the
		// client render paging controls.
		String typeCode = request.getParameter("typeCode");
		String catCode = request.getParameter("catCode");
		String q = request.getParameter("q");
		int page = request.getParameterInt("page",1);
		int pageSize = request.getParameterInt("pageSize",27);
		
		// The type code "search" means a keyword search across all types, so it is left out of the
		// conditions.
		Selector sel = new Selector();
		// 搜索时类型不参与条件
		if (Validates.isNotEmpty(typeCode) && !typeCode.equals("search"))
			sel.addMaybe("typeCode", typeCode);
		// Only materials with svgStatus 0 are listed; doUpdateMaterialStatus sets other values
		// that hide a material from this query.
		sel.addMust("svgStatus", 0);
		sel.addMaybe("catCode", catCode);
		sel.addMaybeLike("keywords", q);
		
		// Results are ordered by svgSeq ascending, the value that doUpdateMaterialSeq writes.
		sel.addOrderbyAsc("svgSeq");
		
		PageResult<MaterialSvg> materialResult = ORM.get(ZTable.class).page(MaterialSvg.class, page, pageSize, sel);

		MapSO attrMap = new HashMapSO();
		attrMap.put("result", materialResult);
		attrMap.put("typeCode", typeCode);
		attrMap.put("catCode", catCode);
		attrMap.put("page", page);
		attrMap.put("q", q);
		attrMap.put("pageSize", pageSize);
		attrMap.put("totalPages", materialResult.totalPages());

		request.setResponseResult(Jsons.toString(attrMap));
	}
	
	public static void doAddMaterialKeywords(HttpRequest request) throws Exception {
		
		request.addValidate(new IsInteger("svgId", "请选择素材ID"));
		if (request.chkValidate() == false) {
			request.setResponseError(request.getAlertMsg());//服务端验证不通过，把警示消息返回给客户端自己js获取数据后弹窗
			return;
		}
		
		long svgId = request.getParameterLong("svgId");
		String keywords = request.getParameter("keywords");
		// Empty keywords end the request silently, with no response set and no update made.
		if(Validates.isEmpty(keywords)) return;
		
		ORM.get(ZTable.class).update(MaterialSvg.class,
			new Updater().addMust("svgId", svgId).addField("keywords", keywords));
	}
	
	public static void doUpdateMaterialStatus(HttpRequest request) throws Exception {
		
		request.addValidate(new IsInteger("svgId", "请选择素材ID"));
		if (request.chkValidate() == false) {
			request.setResponseError(request.getAlertMsg());//服务端验证不通过，把警示消息返回给客户端自己js获取数据后弹窗
			return;
		}
		
		long svgId = request.getParameterLong("svgId");
		// svgStatus defaults to 0 when it is absent, which makes the material visible again in
		// doQueryMaterial.
		int svgStatus = request.getParameterInt("svgStatus",0);
		
		ORM.get(ZTable.class).update(MaterialSvg.class,
			new Updater().addMust("svgId", svgId).addField("svgStatus", svgStatus));
	}
	
	public static void doUpdateMaterialSeq(HttpRequest request) throws Exception {
		
		request.addValidate(new IsInteger("svgId", "请选择素材ID"));
		if (request.chkValidate() == false) {
			request.setResponseError(request.getAlertMsg());//服务端验证不通过，把警示消息返回给客户端自己js获取数据后弹窗
			return;
		}
		
		long svgId = request.getParameterLong("svgId");
		// svgSeq defaults to 0, which places the material at the front of the ascending order in
		// doQueryMaterial.
		int svgSeq = request.getParameterInt("svgSeq",0);
		
		ORM.get(ZTable.class).update(MaterialSvg.class,
			new Updater().addMust("svgId", svgId).addField("svgSeq", svgSeq));
	}
	
	public static void doRecordUpload(HttpRequest request) {
		request.addValidate(new IsInteger("mediaId", "不能为空"));
		request.addValidate(new IsNotEmpty("fileId", "不能为空"));
		// A validation failure returns without setting an error response.
		if (request.chkValidate() == false) {
			return;
		}
		
		int type = request.getParameterInt("type", 1);
		long mediaId = request.getParameterLong("mediaId");
		String fileId = request.getParameter("fileId");
		
		MediaTempImage temp = new MediaTempImage();
		temp.setFileId(fileId);
		temp.setMediaId(mediaId);
		temp.setCreateTime(DateTimes.getDateTimeString());
		temp.setId(Ids.longId());
		temp.setType(type);
		
		// An insert failure is only logged; the caller is not told that the record was lost.
		try {
			ORM.get(ZTable.class).insert(temp);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
	}
	
	/**
	 * 刷新程序缓存
	 * 
	 *
	 * @param request
	 * @throws Exception
	 */
	public static void doRefreshCache(HttpRequest request) throws Exception
	{
		// Rebuilds the cached data held by MediaEditBootstrap; nothing is written to the response.
		MediaEditBootstrap.initCache();
	}
	
	/**
	 * 图片片下载功能，如果是PDF先异步请求后台生成PDF文件，再通知客户端下载
	 * 
	 *
	 * @param request
	 * @throws Exception
	 */
	public static void doDownloadFile(HttpRequest request) throws Exception
	{
		request.addValidate(new IsInteger("mediaId", "不能为空"));
		if(request.chkValidate()==false)
		{
			request.setResponseError(request.getAlertMsg());
			return;
		}
		
		// fileType selects the output: 3 is an SVG file, 4 an AI zip, 2 or 5 an asynchronous PDF,
		// 1 PNG images in a zip, and any other value, including the default 0, JPG images in a
		// zip.
		int fileType=request.getParameterInt("fileType",0);
		long mediaId=request.getParameterLong("mediaId");
		String curDate=DateTimes.getDateTime8String();
		long pdfHandelId=0;
		
		MediaCanvas canvas = ORM.get(ZTable.class).item(MediaCanvas.class,mediaId);
		if(canvas==null)
		{
			request.setResponseError("请先保存模板后再下载");
			return;
		}
		
		String downloadUrl=null;
		boolean nonsynchronousTopdf=false;
		double width=canvas.getWidth();
		double height=canvas.getHeight();
		double fullWidth=canvas.getFullWidth();
		double fullHeight=canvas.getFullHeight();
		long id=Ids.longId();
		// The SVG, AI and image branches finish in this request; only the PDF branch leaves work
		// pending.
		if(fileType == 3)//SVG
		{
			String pre_url=MediaPathDao.MEDIA_URL_PRE;
			double baseWidthMm=canvas.getBaseWidthMm();
			double baseHeightMm=canvas.getBaseHeightMm();
			// The SVG content is built from the canvas's base size in millimetres and its full
			// size in pixels.
			String content=MediaDao.toSvgFileContent(mediaId, pre_url,baseWidthMm,baseHeightMm,fullWidth,fullHeight,null,null,null,"SVG");
			String fileName=new StringBuilder().append(Ids.longId()).append(".svg").toString();
			boolean isSuccess=Files.writeUTF8(new StringBuilder().append(MediaPathDao.getTempLocalPre(curDate)).append(fileName).toString(),content);
			downloadUrl=new StringBuilder().append(MediaPathDao.getTempUrlPre(curDate)).append(fileName).toString();
			if(!isSuccess)
			{
				request.setResponseError("生成svg文件失败");
				return;
			}
		}
		else if(fileType == 4)
		{
			// AI export runs synchronously inside the request and returns the download URL
			// directly.
			downloadUrl=MediaDao.toAiZipFile(mediaId);//同步生成Ai文件，耗时操作
		}
		else if(fileType == 5 || fileType == 2)
		{
			//整个PDF文件
			String savePath=new StringBuilder().append(MediaPathDao.getTempLocalPre(curDate)).append(id).append(".pdf").toString();
			// The same id names both the local save path and the download URL, so the URL is valid
			// once the PDF handle finishes.
			MediaHandlePdfModel model=new MediaHandlePdfModel(canvas,-1,false,savePath);
			model.setDownloadUrl(new StringBuilder().append(MediaPathDao.getTempUrlPre(curDate)).append(id).append(".pdf").toString());
			pdfHandelId=MediaDao.doMediaHandleToPdf(model);
			// The client sees nonsynchronousTopdf true and must poll doQueryHandelPdfStatus with
			// pdfHandelId before it uses downloadUrl.
			nonsynchronousTopdf=true;//异步处理PDF
			if(pdfHandelId<=0)
			{
				request.setResponseError("服务端PDF未能正确处理");
				return;
			}
		}
		else
		{
			String suffix="jpg";
			// Type 1 gives PNG; every other type that reaches this branch gives JPG.
			if(fileType==1) suffix="png";

			// Each page is rendered to PDF first and then rasterised into a folder named after id,
			// at the canvas pixel width and height truncated to int.
			List<String> files=PdfDao.getPdfList(canvas, -1,false, null, null, null, "IMAGE");//多张页面地址
			String fileDirPath=MediaPathDao.getTempLocalPre(new StringBuilder().append(curDate).append("/").append(id).toString());
			PdfDao.pdfToImage(files, fileDirPath, suffix,(int)width,(int)height, -1);
			// The page images are zipped into <id>.zip next to their folder, so the zip and the
			// folder share the one id.
			String zipExportPath=new StringBuilder().append(MediaPathDao.getTempLocalPre(curDate)).append(id).append(".zip").toString();//把jpg或png压缩成文件
			Zips.zip(fileDirPath, zipExportPath);
			downloadUrl=new StringBuilder().append(MediaPathDao.getTempUrlPre(curDate)).append(id).append(".zip").toString();
		}
		
		// pdfHandelId stays 0 and nonsynchronousTopdf stays false for every type except 2 and 5.
		Map<String,Object> jsonMap=new HashMap<String,Object>();
		jsonMap.put("downloadUrl",downloadUrl);
		jsonMap.put("nonsynchronousTopdf",nonsynchronousTopdf);
		jsonMap.put("pdfHandelId", pdfHandelId);
		request.setResponseResult(Jsons.toString(jsonMap));
	}
	
	/**
	 * 新增页面
	 * 
	 *
	 * @param request
	 * @throws Exception
	 */
	public static void doNewPage(HttpRequest request) throws Exception
	{
		request.addValidate(new IsInteger("mediaId", "不能为空"));
		if(request.chkValidate()==false)
		{
			request.setResponseError(request.getAlertMsg());
			return;
		}
		
		// bid is validated in a second pass, so a bad mediaId is reported on its own before bid is
		// checked.
		request.addValidate(new IsInteger("bid", "不能为空"));
		if(request.chkValidate()==false)
		{
			request.setResponseError(request.getAlertMsg());
			return;
		}
		
		long mediaId=request.getParameterLong("mediaId");
		int bid=request.getParameterInt("bid");
		MediaCanvas canvas=ORM.get(ZTable.class).item(MediaCanvas.class,mediaId);
		if(canvas==null)
		{
			request.setResponseError("模板不存在");
			return;
		}
		
		// A template is limited to 32 backgrounds; the check counts rows before the insert.
		if(ORM.get(ZTable.class).count(MediaBg.class, new Selector("mediaId",mediaId))>=32)
		{
			request.setResponseError("最多支持创建32个版面");
			return;
		}
		
		MediaBg newBg=new MediaBg();
		newBg.setMediaId(mediaId);
		newBg.setBid(bid);
		// The new page starts as a white rectangle filling an SVG of the canvas's current pixel
		// size.
		newBg.setSource(new StringBuilder().append("<svg preserveAspectRatio=\"none\" width=\"").append(canvas.getWidth()).append("\" height=\"").append(canvas.getHeight()).append("\"><rect x=\"0\" y=\"0\" width=\"100%\" height=\"100%\" fill=\"#ffffff\"></rect></svg>").toString());
		ORM.get(ZTable.class).insert(newBg);
		
		int mid=0;
		// The cover materials arrive as a list parameter, and mid is numbered 0, 1, 2 and so on in
		// the order given.
		String coverMString=request.getParameterNoFileterOnCNT("coverMaterialList");
		for(String cmStr:Lists.toStringList(coverMString))
		{
			MediaCoverMaterial cm=new MediaCoverMaterial();
			cm.setMediaId(mediaId);
			cm.setBid(bid);
			cm.setMid(mid);
			cm.setSource(cmStr);
			ORM.get(ZTable.class).insert(cm);
			mid++;
		}
		
		String json=Jsons.toString(MediaDao.getMedia(mediaId));
		request.setResponseResult(json);
	}
	
	/*
	 * 复制页面到末尾
	 */
	@AnTransaction
	public static void doCopyPage(HttpRequest request) throws Exception {
		
		request.addValidate(new IsInteger("mediaId", "不能为空"));
		request.addValidate(new IsInteger("bid", "版面不能为空"));
		if (request.chkValidate() == false) {//服务端验证不通过，把警示消息返回给客户端自己js获取数据后弹窗
			request.setResponseError(request.getAlertMsg());
			return;
		}
		
		long mediaId = request.getParameterLong("mediaId");
		int bid = request.getParameterInt("bid");
		
		MediaCanvas canvas = ORM.get(ZTable.class).item(MediaCanvas.class,mediaId);
		if (canvas == null) {
			request.setResponseError("模板不存在");
			return;
		}
		
		// The existing page count is also the zero-based index that the copy will occupy, and this
		// index decides its odd or even placement below.
		int newIndex = ORM.get(ZTable.class).count(MediaBg.class, new Selector("mediaId",mediaId));
		if (newIndex >= 32) {
			request.setResponseError("最多支持创建16个版面");
			return;
		}
		
		// The row with the highest bid comes first in descending order, so newBid is always past
		// every existing page, even when bids have gaps.
		MediaBg maxBg = ORM.get(ZTable.class).item(MediaBg.class, new Selector("mediaId", mediaId).addOrderbyDesc("bid"));
		int newBid = maxBg.getBid() + 1;
		
		// bg is the source page, looked up by the composite key of mediaId and bid.
		MediaBg bg = ORM.get(ZTable.class).item(MediaBg.class, mediaId, bid);
		
		MediaBg newBg = new MediaBg();
		Objects.copy(bg, newBg);
		newBg.setBid(newBid);
		
		Selector selector = new Selector("mediaId",mediaId).addMust("bid", bid).addOrderbyAsc("mid");
		List<MediaMaterial> materialList = ORM.get(ZTable.class).list(MediaMaterial.class,selector);
		
		List<MediaMaterial> newMaterialList = new ArrayList<>();
		for (MediaMaterial m : materialList) {
			MediaMaterial newM = new MediaMaterial();
			Objects.copy(m, newM);
			newM.setBid(newBid);
			newMaterialList.add(newM);
		}
		
		Selector sel = new Selector("mediaId",mediaId).addMust("bid", bid).addOrderbyAsc("mid");
		List<MediaCoverMaterial> coverMaterialList = ORM.get(ZTable.class).list(MediaCoverMaterial.class,sel);
		List<MediaCoverMaterial> newCoverMaterialList = new ArrayList<>();
		
		// Canvas full sizes are recalculated before the dimensions are read, so the cover
		// positions use the current sizes.
		MediaDao.updateCanvasFullSize(canvas,canvas.getBaseWidthMm(),canvas.getBaseHeightMm(),true);
		double width = canvas.getWidth();
		double height = canvas.getHeight();
		double fullWidth = canvas.getFullWidth();
		double fullHeight = canvas.getFullHeight();
		for (int i=0; i<coverMaterialList.size(); i++) {
			MediaCoverMaterial cm = coverMaterialList.get(i);
			MediaCoverMaterial newCM = new MediaCoverMaterial();
			Objects.copy(cm, newCM);
			newCM.setBid(newBid);
			// Cover positions are recalculated for the new index. With the source page's parity at
			// 0 and newIndex 3, for example, the odd-index branch is used.
			String cmSource = updateCoverMaterialSource(cm.getSource(), width, height, fullWidth, fullHeight, bg.getOddEven(), newIndex, cm.getMid());
			newCM.setSource(cmSource);
			newCoverMaterialList.add(newCM);
		}
		
		// All inserts happen after every copy is built, and this method carries @AnTransaction.
		ORM.get(ZTable.class).insert(newBg);
		ORM.get(ZTable.class).insertBatch(newMaterialList);
		ORM.get(ZTable.class).insertBatch(newCoverMaterialList);
		
		String json = Jsons.toString(MediaDao.getMedia(mediaId));
		request.setResponseResult(json);
	}
	
	/*
	 * 复制其他模板的页面
	 */
	@AnTransaction
	public static void doCopyOtherPage(HttpRequest request) throws Exception {
		request.addValidate(new IsInteger("mediaSrcId", "请选择需复制的模板"));
		request.addValidate(new IsInteger("bid", "版面不能为空"));
		request.addValidate(new IsInteger("newBid", "不能为空"));
		request.addValidate(new IsInteger("mediaId", "不能为空"));
		
		if (request.chkValidate() == false) {//服务端验证不通过，把警示消息返回给客户端自己js获取数据后弹窗
			request.setResponseError(request.getAlertMsg());
			return;
		}
		
		long mediaSrcId = request.getParameterLong("mediaSrcId");
		long mediaId = request.getParameterLong("mediaId");
		int bid = request.getParameterInt("bid");
		int newBid = request.getParameterInt("newBid");
		
		MediaCanvas canvasSrc = ORM.get(ZTable.class).item(MediaCanvas.class,mediaSrcId);
		if (canvasSrc == null) {
			request.setResponseError("待复制的模板不存在");
			return;
		}
		
		if (ORM.get(ZTable.class).count(MediaBg.class, new Selector("mediaId",mediaId)) >= 32) {
			request.setResponseError("最多支持创建16个版面");
			return;
		}
		
		MediaBg bgSrc = ORM.get(ZTable.class).item(MediaBg.class, mediaSrcId, bid);// 待复制Bg
		
		if (bgSrc == null) {
			request.setResponseError("待复制的模板版面不存在");
			return;
		}
		
		MediaBg newBg = new MediaBg();
		Objects.copy(bgSrc, newBg);
		newBg.setMediaId(mediaId);
		newBg.setBid(newBid);
		
		// The destination canvas is looked up by a selector on mediaId so that the copied
		// background can be resized to its dimensions.
		MediaCanvas canvas = ORM.get(ZTable.class).item(MediaCanvas.class,new Selector("mediaId",mediaId));
		String bgSource = newBg.getSource();
		// These patterns match the first numeric width and height attributes. For example, width =
		// "500.5" becomes width="595.0" when the target canvas width is 595.
		String widthMatch = "width(\\s+)?=(\\s+)?\"\\d+(\\.\\d+)?\"";// 匹配bg的宽度
		String heightMatch = "height(\\s+)?=(\\s+)?\"\\d+(\\.\\d+)?\"";
		bgSource = bgSource.replaceFirst(widthMatch, new StringBuilder().append("width=\"").append(canvas.getWidth()).append("\"").toString());// 替换bg的宽
		bgSource = bgSource.replaceFirst(heightMatch, new StringBuilder().append("height=\"").append(canvas.getHeight()).append("\"").toString());
		newBg.setSource(bgSource);
		ORM.get(ZTable.class).insert(newBg);
		
		Selector select = new Selector("mediaId",mediaSrcId).addMust("bid", bid).addOrderbyAsc("mid");
		List<MediaMaterial> materialSrcList = ORM.get(ZTable.class).list(MediaMaterial.class,select);
		List<MediaMaterial> newMaterialList = new ArrayList<>();
		for (MediaMaterial m : materialSrcList) {
			MediaMaterial newM = new MediaMaterial();
			Objects.copy(m, newM);
			newM.setMediaId(mediaId);
			newM.setBid(newBid);
			newMaterialList.add(newM);
		}
		// Materials keep their mid values and every other field; only mediaId and bid change.
		ORM.get(ZTable.class).insertBatch(newMaterialList);
		
		int mid=0;
		// The cover materials are not copied from the source page; they come from the request and
		// are numbered from 0, as in doNewPage.
		String coverMString=request.getParameterNoFileterOnCNT("coverMaterialList");
		for(String cmStr:Lists.toStringList(coverMString))
		{
			MediaCoverMaterial cm=new MediaCoverMaterial();
			cm.setMediaId(mediaId);
			cm.setBid(newBid);
			cm.setMid(mid);
			cm.setSource(cmStr);
			ORM.get(ZTable.class).insert(cm);
			mid++;
		}
		
		String json=Jsons.toString(MediaDao.getMedia(mediaId));
		request.setResponseResult(json);
	}
	
	/*
	 * 删除页面
	 */
	@AnTransaction
	public static void doDelPage(HttpRequest request) throws Exception {
		request.addValidate(new IsInteger("mediaId", "不能为空"));
		request.addValidate(new IsInteger("bid", "版面不能为空"));
		if (request.chkValidate() == false) {//服务端验证不通过，把警示消息返回给客户端自己js获取数据后弹窗
			request.setResponseError(request.getAlertMsg());
			return;
		}
		
		long mediaId = request.getParameterLong("mediaId");
		int bid = request.getParameterInt("bid");
		MediaCanvas canvas = ORM.get(ZTable.class).item(MediaCanvas.class,mediaId);
		if (canvas == null) {
			request.setResponseError("模板不存在");
			return;
		}
		
		// bid 0 is the first page and can never be deleted; negative bids are refused by the same
		// check.
		if (bid <= 0) {
			request.setResponseError("第一版面不允许删除");
			return;
		}
		
		// The background, its materials and its cover materials are removed by mediaId and bid
		// before the remaining pages are repositioned.
		ORM.get(ZTable.class).delete(MediaBg.class, mediaId, bid);// 删除这个bg信息
		ORM.get(ZTable.class).delete(MediaMaterial.class,new Selector("mediaId",mediaId).addMust("bid", bid));
		ORM.get(ZTable.class).delete(MediaCoverMaterial.class,new Selector("mediaId",mediaId).addMust("bid", bid));
		
		// List order is ascending bid, so i is each page's new position after the deletion.
		List<MediaBg> materialBgList = ORM.get(ZTable.class).list(MediaBg.class, 
			new Selector("mediaId",mediaId).addOrderbyAsc("bid"));
		for (int i=0;i<materialBgList.size();i++) {
			MediaBg bg = materialBgList.get(i);
			int bgBid = bg.getBid();
			// Only pages at or after the deleted bid can change parity. For example, with bids 0,
			// 1, 2 and 3 and bid 1 deleted, bid 2 moves to index 1 and bid 3 to index 2.
			if (bgBid >= bid) {
				Selector sel = new Selector("mediaId",mediaId).addMust("bid", bgBid).addOrderbyAsc("mid");
				List<MediaCoverMaterial> coverMaterialList = ORM.get(ZTable.class).list(MediaCoverMaterial.class,sel);
				if (coverMaterialList.size() == 0) {// 不存在覆盖材料的时候
					continue;
				}
				
				double width = canvas.getWidth();
				double height = canvas.getHeight();
				double fullWidth = canvas.getFullWidth();
				double fullHeight = canvas.getFullHeight();
				
				for (MediaCoverMaterial cm : coverMaterialList) {
					// Each cover row is rewritten in place by its composite key of mediaId, bid
					// and mid; the bid values themselves are not renumbered.
					String cmSource = updateCoverMaterialSource(cm.getSource(), width, height, fullWidth, fullHeight, bg.getOddEven(), i, cm.getMid());
					Updater updater = new Updater();
					updater.addMust("mediaId", cm.getMediaId()).addMust("bid", cm.getBid()).addMust("mid", cm.getMid()).addField("source",cmSource);
					ORM.get(ZTable.class).update(MediaCoverMaterial.class, updater);
				}
			}
		}
		String json = Jsons.toString(MediaDao.getMedia(mediaId));
		request.setResponseResult(json);
	}
	
	/**
	 * 页面奇偶页变更时候，现有对应的覆盖材料也需要转变位置
	 * 
	 *
	 * @param source
	 * @param width
	 * @param height
	 * @param fullWidth
	 * @param fullHeight
	 * @param bgOddEven 版面奇偶标识
	 * @param bgIndex 版面下标
	 * @param cmMid 覆盖材料ID
	 * @return
	 */
	public static String updateCoverMaterialSource(String source , double width , double height , double fullWidth , double fullHeight , long bgOddEven , int bgIndex , int cmMid ) {
		// 要替换的数据
		String matchStr = "translate(\\s+)?\\([^\\)]+\\)";// 找出translate后面的()里面的内容
		// Each offset is the difference between the canvas size and the full size. For example,
		// width 210 and fullWidth 200 give a widthSpace of 10.0.
		double widthSpace = width - fullWidth;
		double heightSpace = height - fullHeight;
		
		// Only the first translate(...) in source is replaced, and source without one comes back
		// unchanged. With parity 0, an odd index and mid 0, the result is "translate(10.0 0)".
		if (bgOddEven == 0) {
			if (bgIndex % 2 == 0) {
				if (cmMid == 0) { 
					source = source.replaceFirst(matchStr,new StringBuilder().append("translate(").append(width).append(" 0)").toString());
				} else {
					source = source.replaceFirst(matchStr,new StringBuilder().append("translate(0 ").append(height).append(")").toString());
				}
			} else {
				if (cmMid == 0) {
					// On odd pages the cover is shifted by the width difference instead of by the
					// full width used on even pages.
					source = source.replaceFirst(matchStr, new StringBuilder().append("translate(").append(widthSpace).append(" 0)").toString());
				} else {
					source = source.replaceFirst(matchStr, new StringBuilder().append("translate(").append(widthSpace).append(" ").append(height).append(")").toString());
				}
			}
		} else {
			if (bgIndex % 2 == 0) {
				if (cmMid == 0) {
					source = source.replaceFirst(matchStr, new StringBuilder().append("translate(0 ").append(widthSpace).append(")").toString());
				} else {
					source = source.replaceFirst(matchStr, new StringBuilder().append("translate(").append(height).append(" ").append(widthSpace).append(")").toString());
				}
			} else {
				if (cmMid == 0) {
					source = source.replaceFirst(matchStr, new StringBuilder().append("translate(0 ").append(widthSpace).append(")").toString());
				} else {
					source = source.replaceFirst(matchStr, new StringBuilder().append("translate(").append(heightSpace).append(" ").append(widthSpace).append(")").toString());
				}
			}
		}
		return source;
	}
	
	public static void doCreateQrcode(HttpRequest request) throws Exception {
		
		request.addValidate(new IsNotEmpty("qrcodeText", "二维码文本不能为空"));
		if (request.chkValidate() == false) {
			request.setResponseError(request.getAlertMsg());
			return;
		}
		
		String qrcodeText = request.getParameter("qrcodeText");
		String showLogo = request.getParameter("showLogo");// logo文件名，为空时不显示logo
		String qrcodeData = request.getParameter("qrcodeData");// logo
		int width = 600;
		int height = 600;
		String suffix = "png";
		String curDate = DateTimes.getDateTime8String();
		String qrcodePrePath = MediaPathDao.getTempLocalPre(curDate);
		// The QR image is 600x600 PNG, named with a fresh id, and first written to the dated
		// temporary folder.
		String qrcodeName = Ids.longId() + "." + suffix;
		// An empty showLogo gives a plain QR code; otherwise a logo is decoded from qrcodeData and
		// embedded.
		if (Validates.isEmpty(showLogo)) {
			QrcodeUtil.makeQrcode(qrcodeText, width, height, qrcodePrePath, qrcodeName);
		} else {
			String fileExt = Files.getFileExt(showLogo);
			// Only the file name's extension is checked, without regard to case; the logo bytes
			// themselves are not examined.
			if (!("jpg".equalsIgnoreCase(fileExt) || "png".equalsIgnoreCase(fileExt))) {
				request.setResponseError("请上传jpg、png格式的图片");
				return;
			}
			
			// Everything after the first comma is decoded. With no comma, indexOf returns -1 and
			// substring(0) decodes the whole string.
			int idx = qrcodeData.indexOf(",");
			byte[] imageData = Base64.decode(qrcodeData.substring(idx + 1));
			String logoPath = new StringBuilder().append(MediaPathDao.getTempLocalPre(curDate)).append(Ids.longId()).append(".").append(fileExt).toString();
			if (!Files.write(logoPath, imageData)) {
				request.setResponseError("logo图片存储失败");
				return;
			}
			
			QrcodeUtil.makeQrcode(qrcodeText, width, height, logoPath, qrcodePrePath, qrcodeName);
		}
		
		// The generated PNG is read back and stored again as an upload file under the
		// design-material folder, which yields a fileId and a fileUrl.
		byte[] bytes = Files.read(new StringBuilder().append(qrcodePrePath).append(qrcodeName).toString());
		String jpgFile =new StringBuilder().append(MediaPathDao.getDesignMaterialLocalPre(curDate)).append(qrcodeName).toString();
		UpllFile file = MediaPathDao.createUpllFile(bytes, jpgFile);
		if (file == null) {
			request.setResponseResult(703, "二维码生成保存失败");
		} else {
			String json = Jsons.toString("fileId", file.getFileId(), "fileUrl", file.getFileUrl());
			request.setResponseResult(json);
		}
	}
	
	public static void doAutoQrcode(HttpRequest request) throws Exception {
		request.addValidate(new IsNotEmpty("qrcodeData", "请选择需识别的二维码"));
		if (request.chkValidate() == false) {
			request.setResponseError(request.getAlertMsg());
			return;
		}
		
		String showLogo = request.getParameter("showLogo");// 二维码图片文件名
		String qrcodeData = request.getParameter("qrcodeData");// 二维码图片数据
		
		String curDate = DateTimes.getDateTime8String();
		String fileExt = Files.getFileExt(showLogo);
		if (!("jpg".equalsIgnoreCase(fileExt) || "png".equalsIgnoreCase(fileExt))) {
			request.setResponseError("请上传jpg、png格式的二维码图片");
			return;
		}
		
		// The same data-URL handling as in doCreateQrcode: the Base64 payload follows the first
		// comma.
		int idx = qrcodeData.indexOf(",");
		byte[] imageData = Base64.decode(qrcodeData.substring(idx + 1));
		String logoPath = new StringBuilder().append(MediaPathDao.getTempLocalPre(curDate)).append(Ids.longId()).append(".").append(fileExt).toString();
		if (!Files.write(logoPath, imageData)) {
			request.setResponseError("二维码图片保存失败");
			return;
		}
		
		// A null result means the QR code could not be decoded from the saved image.
		String dest = QrcodeUtil.parseQrcode(logoPath);
		if (dest == null) {
			request.setResponseError("二维码识别失败，请上传更清晰的");
			return;
		}
		
		request.setResponseResult(dest);
	}
	
	public static void doUploadOcrImage(HttpRequest request) throws Exception {
		request.addValidate(new IsNotEmpty("data", "请选择图片"));
		request.addValidate(new IsNotEmpty("suffix", "扩展名不能为空"));
		if (request.chkValidate() == false) {
			request.setResponseError(request.getAlertMsg());
			return;
		}
		
		String data = request.getParameter("data");
		String suffix = request.getParameter("suffix");
		// Only letters and digits are allowed, so the suffix cannot add dots or path separators to
		// the file name.
		if (!suffix.matches("[A-Za-z0-9]+")) {
			request.setResponseError("扩展名不正确");
			return;
		}
		
		int idx = data.indexOf(",");
		byte[] bytes = Base64.decode(data.substring(idx + 1));
		
		String curDate = DateTimes.getDateTime8String();
		String filePath = new StringBuilder().append(MediaPathDao.getTempLocalPre(curDate)).append(Ids.longId13()).append(".").append(suffix).toString();
		boolean isSuccess = Files.write(filePath, bytes);
		if (!isSuccess) {
			request.setResponseError("图片保存失败，请重新上传");
			return;
		}
		
		// The saved image path is sent to generalOcr; an empty list is reported as finding no
		// text.
		List<String> dataList = BaiduDao.generalOcr(filePath);
		if (dataList.isEmpty()) {
			request.setResponseError("未识别到有效文字");
			return;
		}
		
		// The recognised lines are joined with CRLF into a single plain-text result.
		request.setResponseResult(Lists.toString(dataList, "\r\n"));
	}
	
	public static void checkImage(HttpRequest request) throws Exception {
		request.addValidate(new IsNotEmpty("fileId", "图片ID不能为空"));
		if (request.chkValidate() == false) {
			request.setResponseError(request.getAlertMsg());
			return;
		}
		
		String fileId = request.getParameter("fileId");
		// The upload record is looked up by fileId; replacing "id" with null changes how this
		// selector matches.
		UpllFile file = ORM.get(ZTable.class).item(UpllFile.class, new Selector("fileId",fileId).addReplace("id", null));
		if (file == null) {
			request.setResponseError("上传的图片不存在，请重新上传");
			return;
		}
		
		// A failed check deletes both the file on disk and its record, and the exception message
		// is sent as the error; on success no response is set.
		try {
			SanselanUtil.checkImageInfo(file.getFilePath());
		} catch (Exception e) {
			Files.deleteFile(file.getFilePath());
			ORM.get(ZTable.class).delete(UpllFile.class, new Selector("fileId",fileId).addReplace("id", null));
			request.setResponseError(e.getMessage());
		}
	}
	
	/**
	 * 产生缩略图的名称
	 * 
	 *
	 * @param request
	 * @throws Exception
	 */
	public static void getMediaEffectData(HttpRequest request) throws Exception
	{
		long mediaId=request.getParameterLong("mediaId");
		if(mediaId<0)
		{
			request.setResponseError("未知模板号");
			return;
		}
		
		// Only names and paths are computed here, with an "imp_" prefix and a fresh id; no file is
		// created.
		String fileName=new StringBuilder().append("imp_").append(Ids.longId()).append(".jpg").toString();
		String rootDir=MediaPathDao.getCanvasLocalPathPre(mediaId);
		String uploadPath=MediaPathDao.getCanvasMidPath(mediaId);
		String imgPath=new StringBuilder().append(MediaPathDao.getCanvasLocalPre(mediaId)).append(fileName).toString();
		String mediaUrl=new StringBuilder().append(MediaPathDao.getCanvasUrlPre(mediaId)).append(fileName).toString();
		
		Map<String,String> dataMap=new HashMap<String,String>();
		dataMap.put("fileName",fileName);
		dataMap.put("rootDir",rootDir);
		dataMap.put("uploadPath",uploadPath);
		dataMap.put("imgPath",imgPath);
		dataMap.put("mediaUrl",mediaUrl);
		request.setResponseResult(Jsons.toString(dataMap));
	}
	
	
	/**
	 * 更新MediaCanvas未编辑但是生成HTML5编辑效果时候的缩略图
	 * 
	 *
	 * @param request
	 * @throws Exception
	 */
	public static void updateMediaEffectData(HttpRequest request) throws Exception
	{
		long mediaId=request.getParameterLong("mediaId");
		if(mediaId<0)
		{
			request.setResponseError("未知模板号");
			return;
		}
		String mediaUrl=request.getParameter("mediaUrl");
		if(Validates.isEmpty(mediaUrl))
		{
			request.setResponseError("缩略图地址有误");
			return;
		}
		
		// Sets mediaUrl on the matching canvas row; when no row matches, nothing is reported.
		Updater updater=new Updater();
		updater.addMust("mediaId",mediaId);
		updater.addField("mediaUrl",mediaUrl);
		ORM.get(ZTable.class).update(MediaCanvas.class,updater);
	}
}
