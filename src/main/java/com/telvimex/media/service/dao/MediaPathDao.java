/*
 * Builds the disk and URL locations for media files by category: temp files, canvases, system
 * material, design material and user material. Every category follows the same pattern. The middle
 * path is MEDIA_ROOT plus the category and a key. The local prefix is MEDIA_PATH_PRE plus the
 * middle path, with the directory created if missing. The URL prefix is "/service/upl/" plus the
 * Base64-encoded middle path. parseUplUrl reverses that URL form back into a disk path, and
 * createUpllFile writes bytes to disk and records them in the upload table.
 */
package com.telvimex.media.service.dao;

import org.telvimex.httpd.context.ZmlContextConstants;
import org.telvimex.kernel.Global;
import org.telvimex.kernel.util.DateTimes;
import org.telvimex.kernel.util.Files;
import org.telvimex.kernel.util.Ids;
import org.telvimex.kernel.util.Strings;
import org.telvimex.kernel.util.Validates;
import org.telvimex.kernel.util.codes.Base64;
import org.telvimex.kernel.util.codes.MD5;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.uploadlarge.ZulConstants;
import org.telvimex.uploadlarge.dbo.UpllFile;
import org.telvimex.zml.ZmlConstants;

public class MediaPathDao implements ZulConstants,ZmlConstants,ZmlContextConstants
{
	public static String MEDIA_ROOT = Global.getString("media", "mediaRoot", "media");			// 媒体文件中间目录
	public static String MEDIA_PATH_PRE = Global.getString("media", "mediaPathPre", "./upload");		// 存放根目录
    /**
     * Passed by PdfDao to MediaDao.toSvgList as the base URL for SVG resources.
     */
    public static String MEDIA_URL_PRE = Global.getString("media", "mediaUrlPre", "http://127.0.0.1:8088");			// 存放根目录Url
    
    /**
     * 获取临时文件--中间目录
     * @param curDate
     * @return
     */
    public static String getTempMidPath(String curDate)
    {
        // With the default configuration, the date "20240101" gives "media/temp/20240101". The
        // middle path has no trailing slash, so the Local and Url methods add one.
        return Strings.addEndsWith(MEDIA_ROOT, "/")+"temp" + "/"+curDate;
    }

    /**
     * 获取临时文件--本地存放目录路径
     * @param curDate 当前日期
     * @return 
     */
    public static String getTempLocalPre(String curDate)
    {
        // A call to a Local method creates the directory as a side effect, so the returned prefix
        // can be written to straight away. The result always ends in "/".
        String path = Strings.addEndsWith(MEDIA_PATH_PRE, "/")+getTempMidPath(curDate);
        if(!Files.exists(path))
            Files.mkDirectory(path);
        return Strings.addEndsWith(path, "/");
    }

    /**
     * 获取临时文件--Url路径
     * @param curDate 当前日期
     * @return
     */
    public static String getTempUrlPre(String curDate)
    {
        String midPath = getTempMidPath(curDate);
        // The whole middle path is Base64-encoded into a single URL segment. parseUplUrl decodes
        // that segment back. For example, the prefix plus "a.png" maps to "./upload/" + the middle
        // path + "/a.png" under the defaults.
        return "/service/upl/" + Base64.encodeFileUrlUTF8(midPath) + "/";
    }
    
    /**
     * 获取画布资源路径（背景图、图片、二维码、文字）
     * @param mediaId 画布id
     * @return 
     */
    public static String getCanvasLocalPathPre(long mediaId)
    {
        return MEDIA_PATH_PRE;
    }
    
    /**
     * 获取画布资源--中间目录
     * @param mediaId
     * @return
     */
    public static String getCanvasMidPath(long mediaId)
    {
        // With the defaults, mediaId 42 gives "media/canvas/42", the local prefix
        // "./upload/media/canvas/42/", and a URL prefix holding the encoded "media/canvas/42".
        return Strings.addEndsWith(MEDIA_ROOT, "/") + "canvas" + "/"+mediaId;
    }

    /**
     * 获取画布资源--本地存放目录路径
     * @param mediaId 画布id
     * @return
     */
    public static String getCanvasLocalPre(long mediaId)
    {
        String path = Strings.addEndsWith(MEDIA_PATH_PRE, "/")+getCanvasMidPath(mediaId);
        if(!Files.exists(path))
            Files.mkDirectory(path);
        return Strings.addEndsWith(path, "/");
    }

    /**
     * 获取画布资源--Url路径
     * @param mediaId  画布id
     * @return
     */
    public static String getCanvasUrlPre(long mediaId)
    {
        String midPath = getCanvasMidPath(mediaId);
        return "/service/upl/" + Base64.encodeFileUrlUTF8(midPath) + "/";
    }

    /**
     * 获取系统素材资源--中间目录
     * @param catCode
     * @return
     */
    public static String getSysMaterialMidPath(String catCode)
    {
        return Strings.addEndsWith(MEDIA_ROOT, "/") + "material" + "/" + catCode;
    }

    /**
     * 获取系统素材资源--本地存放目录路径
     * @param catCode 
     * @return
     */
    public static String getSysMaterialLocalPre(String catCode)
    {
        String path = Strings.addEndsWith(MEDIA_PATH_PRE, "/")+getSysMaterialMidPath(catCode);
        if(!Files.exists(path))
            Files.mkDirectory(path);
        return Strings.addEndsWith(path, "/");
    }

    /**
     * 获取系统素材资源--Url路径
     * @param catCode
     * @return
     */
    public static String getSysMaterialUrlPre(String catCode)
    {
        String midPath = getSysMaterialMidPath(catCode);
        return "/service/upl/" + Base64.encodeFileUrlUTF8(midPath) + "/";
    }
    
    /**
     * 获取设计素材资源--中间目录
     * @param curDate 当前日期
     * @return
     */
    public static String getDesignMaterialMidPath(String curDate)
    {
        return Strings.addEndsWith(MEDIA_ROOT, "/") + "design" + "/"+curDate;
    }

    /**
     * 获取设计素材资源--本地存放目录路径
     * @param curDate 当前日期
     * @return
     */
    public static String getDesignMaterialLocalPre(String curDate)
    {
        String path = Strings.addEndsWith(MEDIA_PATH_PRE, "/")+getDesignMaterialMidPath(curDate);
        if(!Files.exists(path))
            Files.mkDirectory(path);
        return Strings.addEndsWith(path, "/");
    }

    /**
     * 获取设计素材资源--Url路径
     * @param curDate 当前日期
     * @return
     */
    public static String getDesignMaterialUrlPre(String curDate)
    {
        String midPath = getDesignMaterialMidPath(curDate);
        return "/service/upl/" + Base64.encodeFileUrlUTF8(midPath) + "/";
    }
    
    /**
     * 获取用户素材、模板资源--中间目录
     * @param userId
     * @return
     */
    public static String getUserMaterialMidPath(String userId)
    {
        return Strings.addEndsWith(MEDIA_ROOT, "/") + "user" + "/"+userId;
    }

    /**
     * 获取用户素材、模板资源--本地存放目录路径
     * @param userId 用户id
     * @return
     */
    public static String getUserMaterialLocalPre(String userId)
    {
        String path = Strings.addEndsWith(MEDIA_PATH_PRE, "/")+getUserMaterialMidPath(userId);
        if(!Files.exists(path))
            Files.mkDirectory(path);
        return Strings.addEndsWith(path, "/");
    }

    /**
     * 获取用户素材、模板资源--Url路径
     * @param userId  用户id
     * @return
     */
    public static String getUserMaterialUrlPre(String userId)
    {
        String midPath = getUserMaterialMidPath(userId);
        return "/service/upl/" + Base64.encodeFileUrlUTF8(midPath) + "/";
    }
    
    /**
     * 转换上传文件url为本地磁盘路径，目录部分按Base64解码
     * @param url
     * @return
     */
    public static String parseUplUrl(String url)
    {
        // Only the directory part is decoded, and the file name is kept as it is. When the URL has
        // no directory part, the result is MEDIA_PATH_PRE + "/" + "/" + the file name.
        String filePath = Strings.removeStartsWith(url, "/service/upl/");
        String fileDir = Files.getFileDirPath(filePath, "/");
        String fileName = Files.getFileNameLinux(filePath);
        if(Validates.isNotEmpty(fileDir))
            fileDir = Base64.decodeFileUrlUTF8(fileDir);
        return Strings.addEndsWith(MEDIA_PATH_PRE, "/") + fileDir + "/" + fileName;
    }
    
    
    /**
     * 根据字节生成UpllFile对象
     * 
     * @param bytes 字节
     * @param filePath 文件磁盘路径
     * @return
     */
    public static UpllFile createUpllFile(byte[] bytes, String filePath)
    {
        // The id is a new UUID on every call, so the same bytes written twice produce two records
        // with different ids and URLs.
        String fileId = Ids.uuid();
        String fileExt = Files.getFileExt(filePath);
        String fileName = Files.getFileName(filePath);
        
        UpllFile ufile = new UpllFile();
        ufile.setFileId(fileId);
        ufile.setFileMd5(MD5.encode(bytes));
        ufile.setFileExt(fileExt);
        // The byte array is read before the try block, so a null array throws to the caller
        // instead of returning null.
        ufile.setFileLength(bytes.length);
        ufile.setFilePath(filePath);
        ufile.setFileName(fileName);
        // Unlike the directory URLs above, this URL uses the "/service/upll/" prefix and is keyed
        // by the generated file id plus its extension.
        ufile.setFileUrl("/service/upll/"+fileId+Files.fixFileExt(fileExt));
        ufile.setFileTime(DateTimes.getDateTimeString());
        try
        {
            // The file is written before the database record, so a failed write returns null
            // without leaving a table row behind.
            boolean isSuccess = Files.write(filePath, bytes);
            if (!isSuccess)
                return null;
            ORM.get(ZTable.class).replace(ufile);
            return ufile;
        }
        catch (Exception e)
        {
            // On any exception the written file is deleted, so disk and table do not keep a file
            // without its record, and the method returns null.
            e.printStackTrace();
            Files.deleteFile(filePath);
            return null;
        }
    }
    
    
}
