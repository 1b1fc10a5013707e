/*
 * Runs one save pass for a media item. The model is rebuilt from JSON when JSON is given, and the
 * canvas is flagged while MediaDao pre-saves and saves it. An effect image and an employee
 * callback are produced on request. The handle status goes to 1 at the start and to 2 at the end,
 * or to 3 on any exception, and errors are recorded on the handle model instead of being thrown.
 * The finally block always issues an update that sets isEdit to 0 on this media's canvas rows
 * whose isEdit is not 1, whatever the outcome.
 */
package com.telvimex.media.service.handler;

import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.service.Employee;
import com.telvimex.media.service.dao.MediaDao;
import com.telvimex.media.service.model.MediaModel;

import org.telvimex.kernel.Global;
import org.telvimex.kernel.control.Handler;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.util.Maths;
import org.telvimex.kernel.util.Validates;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Updater;

/**
 * 保存画板处理器
 */
public class SaveMediaCanvasHandler implements Handler<MediaHandleModel>
{
    private final Log log = LogFactory.getLog(SaveMediaCanvasHandler.class);

    @Override
    public void process(MediaHandleModel module)
    {
        long mediaId = module.getMediaId();
        long t1 = System.currentTimeMillis();
        try
        {
            log.info("保存处理器保存[" + mediaId + "]开始...");

            // JSON, when present, replaces any module already set; when it is blank the module
            // must already be set, or getCanvas below throws and the save ends with status 3.
            if (Validates.isNotEmptyBlank(module.getMediaModuleJson()))
            {
                MediaModel media = Jsons.toObject(module.getMediaModuleJson(), MediaModel.class);
                module.setModule(media);
            }

            String mediaUrl = null;
            MediaCanvas canvas = module.getModule().getCanvas();
            // The flag starts from defaultIsEdit and anything but 1 becomes 2: a default of 0 is
            // stored as 2, a default of 1 stays 1.
            canvas.setIsEdit(module.getDefaultIsEdit());
            module.setHandleStatus(1);
            if (canvas.getIsEdit() != 1)
                canvas.setIsEdit(2);

            //1.保存前预处理
            MediaModel data = MediaDao.preSaveMedia(module.getModule());
            log.info("保存处理器保存[" + mediaId + "]保存预处理完成...");

            //2.其他保存
            MediaDao.saveMedia(data);
            log.info("保存处理器保存[" + mediaId + "]保存完成...");

            //3.生成效果图
            if (module.isCreateMediaImage())
            {
                // Without this step mediaUrl stays null, and null is then written to both canvas
                // objects below.
                mediaUrl = MediaDao.doCreateMediaImage(mediaId, canvas, data.getBgList(), data.getMaterialList(), data.getCoverMaterialList());
            }
            log.info("保存处理器保存[" + mediaId + "]生成模板效果图完成...");

            //4.设置效果图地址并按需回调
            data.getCanvas().setMediaUrl(mediaUrl);
            // The callback needs both the flag and a non-null paramJson; the Employee instance
            // comes from the Global registry.
            if (module.isDoImgCallback() && module.getParamJson() != null)
            {
                Employee employee = Global.get(Employee.class);
                employee.execute(null, mediaId, module.getParamJson());
            }
            module.setHandleStatus(2);
            module.getModule().getCanvas().setIsEdit(0);
            module.getModule().getCanvas().setMediaUrl(mediaUrl);
            long t2 = System.currentTimeMillis();
            log.info("保存处理器保存[" + mediaId + "]完成, 共耗时[%s]秒", Maths.division(t2 - t1, 1000, 3));

        }
        catch (Exception e)
        {
            // Not rethrown: callers learn of the failure only through status 3 and errorMsg.
            module.setHandleStatus(3);
            module.setErrorMsg("保存处理[" + mediaId + "]异常：" + e.getMessage());
            log.error("保存处理器处理[" + mediaId + "]异常：" + e.getMessage(), e);
        }
        finally
        {
            //设置保存状态为0
            Updater updater = new Updater();
            // Matches this mediaId where isEdit is not 1 and sets isEdit to 0, so a canvas flagged
            // 2 above is reset even after a failure; a failure of this update itself is only
            // logged.
            updater.addMust("mediaId", mediaId);
            updater.addMustNotEqual("isEdit", 1);
            updater.addField("isEdit", 0);
            try
            {
                ORM.get(ZTable.class).update(MediaCanvas.class, updater);
            }
            catch (Exception e)
            {
                log.error("保存处理器标记处理完成异常:" + e.getMessage(), e);
            }
        }
    }
}
