/*
 * Manages the fonts available for design. execute pages MediaFont rows by fontIndex, and two
 * handlers each change one column of the row matched by fontName. doCreateFont installs every file
 * waiting in a fixed directory: it loads the file as a TrueType font, registers it, writes a
 * preview SVG and stores a new record, then moves the file out of the directory. Each handler that
 * writes refreshes MediaFontCache afterwards, so cached font data follows the table.
 */
package com.telvimex.media.manage.action;

import com.telvimex.media.dbo.MediaFont;
import com.telvimex.media.service.cache.MediaFontCache;
import com.telvimex.media.service.dao.MediaPathDao;
import com.telvimex.media.service.util.FontUtil;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.FileInputStream;
import java.io.InputStream;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.context.core.Action;
import org.telvimex.httpd.validate.ones.IsNotEmpty;
import org.telvimex.httpd.validate.onex.IsInteger;
import org.telvimex.kernel.Global;
import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.paging.PageResult;
import org.telvimex.kernel.util.Files;
import org.telvimex.kernel.util.Ids;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;
import org.telvimex.orm.dbo.Updater;

@AnAlias("MediaFontAction")
public class MediaFontAction implements Action
{
    private static final Log log = LogFactory.getLog(MediaFontAction.class);

    public void execute(HttpRequest request) throws Exception
    {
        // Defaults to page 1 with 20 rows per page.
        int pageNo = request.getParameterInt("page", 1);
        int pageSize = request.getParameterInt("page.size", 20);

        PageResult<MediaFont> pageResult = ORM.get(ZTable.class).page(MediaFont.class, pageNo, pageSize, new Selector().addOrderbyAsc("fontIndex"));

        request.setAttribute("pageResult", pageResult);
    }

    public static void doModifyFontIndex(HttpRequest request) throws Exception
    {
        request.addValidate(new IsNotEmpty("fontName", "字体名称不能为空"));
        request.addValidate(new IsInteger("fontIndex", "序号必须为正整数"));
        // When validation fails, an error response is set and the update is not run.
        if (!request.chkValidate())
        {
            request.setResponseError(request.getAlertMsg());
            return;
        }

        String fontName = request.getParameter("fontName");
        // The fallback of 100 only applies when the parameter is missing, which the integer
        // validator above should already reject.
        int fontIndex = request.getParameterInt("fontIndex", 100);

        Updater updater = new Updater();
        updater.addMust("fontName", fontName);
        updater.addField("fontIndex", fontIndex);

        ORM.get(ZTable.class).update(MediaFont.class, updater);

        // The cache is refreshed after the write so it picks up the new order.
        Global.get(MediaFontCache.class).doRefresh();
    }

    public static void doModifyStatus(HttpRequest request) throws Exception
    {
        request.addValidate(new IsNotEmpty("fontName", "字体名称不能为空"));
        request.addValidate(new IsNotEmpty("fontStatus", "字体状态不能为空"));
        if (!request.chkValidate())
        {
            request.setResponseError(request.getAlertMsg());
            return;
        }

        String fontName = request.getParameter("fontName");
        // Read with no default; the non-empty check above is the only validation of this value.
        int status = request.getParameterInt("fontStatus");
        Updater updater = new Updater();
        updater.addMust("fontName", fontName);
        updater.addField("fontStatus", status);
        ORM.get(ZTable.class).update(MediaFont.class, updater);

        Global.get(MediaFontCache.class).doRefresh();
    }

    public static void doCreateFont(HttpRequest request) throws Exception
    {
        String dir = "/opt/fonts/font";
        String copyDir = "/opt/fonts/font_exist";
        String useDir = "/opt/fonts/font_use";

        //获取文件夹列表
        String[] fontList = Files.getDirectoryList(dir);
        // A missing or empty directory ends the handler with an error before any database work.
        if (fontList == null || fontList.length == 0)
        {
            request.setResponseError("待安装字体目录[/opt/fonts/font]为空");
            return;
        }

        //获取当前最大序号
        MediaFont maxFontIndex = ORM.get(ZTable.class).item(MediaFont.class, new Selector().addOrderbyDesc("fontIndex"));
        int maxIndex = 0;
        if (maxFontIndex != null)
            maxIndex = maxFontIndex.getFontIndex();

        //成功处理条数
        int success = 0;
        for (int i = 0; i < fontList.length; i++)
        {
            String fileName = fontList[i];
            // Each file has its own try block, so a bad file is logged and the loop moves on to
            // the next one.
            try
            {
                String path = dir + "/" + fileName;
                Font f;
                try (InputStream in = new FileInputStream(path))
                {
                    f = Font.createFont(Font.TRUETYPE_FONT, in);
                }
                // The font is registered with the local graphics environment before font2Svg is
                // called with its name.
                GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(f);
                String fontName = f.getFontName();

                //字体是否已经存在
                if (ORM.get(ZTable.class).item(MediaFont.class, fontName) != null)
                {
                    log.info("字体[" + fontName + "]已存在，无须重新生成");
                    Files.copyFile(path, copyDir + "/" + fontList[i]);
                    Files.deleteFile(path);
                    continue;
                }

                //生成字体SVG
                String fontSvg = FontUtil.font2Svg(fontName, 0, 22, fontName);
                // The same id names both the local SVG file and its URL, so the stored URL points
                // at the file just written.
                long id = Ids.longId13();

                //写文件
                String filePath = MediaPathDao.getSysMaterialLocalPre("font") + "font_" + id + ".svg";
                String urlPath = MediaPathDao.getSysMaterialUrlPre("font") + "font_" + id + ".svg";
                // The record is stored and the source file moved to font_use only when the SVG
                // write succeeds; otherwise the file stays in the source directory.
                if (Files.writeUTF8(filePath, fontSvg))
                {
                    MediaFont font = new MediaFont();
                    font.setFontStatus(0);//状态初始为不可用
                    // Pre-increment numbers new fonts after the current maximum: with a maximum of
                    // 7, two new fonts get 8 and 9.
                    font.setFontIndex(++maxIndex);
                    font.setFontName(fontName);
                    font.setFileName(fileName);
                    font.setFontSvg(urlPath);
                    ORM.get(ZTable.class).replace(font);

                    //处理计数
                    success++;
                    Files.copyFile(path, useDir + "/" + fontList[i]);
                    Files.deleteFile(path);

                    log.info("字体[" + fontName + "]创建入库完成");
                }
            }
            catch (Exception e)
            {
                log.error("字体" + fontList[i] + "处理异常：" + e.getMessage(), e);
            }
        }

        // The cache is refreshed once after the loop; the log compares the number of files found
        // with the number of successes.
        Global.get(MediaFontCache.class).doRefresh();
        log.info("字体生成完成，共：" + fontList.length + "条,成功：" + success + "条");
    }
}
