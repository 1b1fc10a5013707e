/*
 * Runs two pooled work queues: one saves edited canvases (MediaHandleModel, handled by
 * SaveMediaCanvasHandler) and one builds PDFs (MediaHandlePdfModel, handled by
 * MediaCanvasToPdfHandler). Posting a job marks the MediaCanvas row's isEdit (2 for save, 3 for
 * PDF) unless it is 1, hands the model to its controller, and records it in an id-keyed map so
 * callers can poll its status and remove it when done. A removed PDF job that finished with status
 * 2 moves into pdfSuccMap, which the scheduled execute() purges after 300 seconds. create() must
 * run first, since it builds the maps, pools and schedule.
 */
package com.telvimex.media.service.handler;

import com.telvimex.media.dbo.MediaCanvas;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.telvimex.kernel.Global;
import org.telvimex.kernel.Servicer;
import org.telvimex.kernel.control.HandlerController;
import org.telvimex.kernel.control.Threader;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.schedule.Interval;
import org.telvimex.kernel.schedule.Scheduler;
import org.telvimex.kernel.schedule.Task;
import org.telvimex.kernel.util.Ids;
import org.telvimex.kernel.util.Validates;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Updater;

/**
 * 编辑保存服务
 *
 */
public class MediaCanvasController extends Servicer implements Task
{
    private static final Log log = LogFactory.getLog(MediaCanvasController.class);
    
    /**
     * Each controller gets its own pool, so slow PDF work cannot hold up saves.
     */
    private HandlerController savecontroller;
    private HandlerController topdfcontroller;
    
    /**
     * Keyed by handleId; also the lock for save posts and removals, so recording and removing
     * cannot interleave.
     */
    private Map<Long,MediaHandleModel> savingModelMap;
    /**
     * Keyed by mediaId once a job is posted, because the post replaces handleId with mediaId, so
     * each media has at most one entry.
     */
    private Map<Long,MediaHandlePdfModel> toPdfModelMap;
    /**
     * Holds PDF jobs that were removed after succeeding, keyed by the same id, until execute()
     * purges them.
     */
    private final Map<Long,MediaHandlePdfModel> pdfSuccMap = new LinkedHashMap<Long,MediaHandlePdfModel>();
    
    @Override
    public boolean create() throws Exception
    {
        init();
        return true;
    }
    
    private void init()
    {
        savingModelMap = new LinkedHashMap<Long,MediaHandleModel>();
        toPdfModelMap = new LinkedHashMap<Long,MediaHandlePdfModel>();
        
        int defaultMaxPoolSize = 2;
        int minPoolSize = 1;
        // 最大线程数
        int maxPoolSize = Global.getInt("media","handleThread", defaultMaxPoolSize);  // 默认
        // Raises a configured size below 2 to 2: a setting of 1 becomes 2, while 5 stays 5.
        maxPoolSize = maxPoolSize <= defaultMaxPoolSize ? defaultMaxPoolSize : maxPoolSize;  // 有效性验证
        
        savecontroller = new HandlerController();
        savecontroller.set(minPoolSize, maxPoolSize, 1800, 999999);
        savecontroller.create();
        // Routes every MediaHandleModel given to execute() to this handler on a pool thread.
        savecontroller.addHandler(MediaHandleModel.class, new SaveMediaCanvasHandler());
        
        topdfcontroller = new HandlerController();
        topdfcontroller.set(minPoolSize, maxPoolSize, 1800, 999999);
        topdfcontroller.create();
        topdfcontroller.addHandler(MediaHandlePdfModel.class, new MediaCanvasToPdfHandler());
        
        Scheduler scheduler = Global.getWithoutNew(Scheduler.class);
        // Registers this object's execute() with the scheduler at a 60000 interval.
        scheduler.addIntervalTask(Interval.shedule(this, 60000));
    }

    /**
     * 添加对象，保存到队列中
     * @param handleModel
     * @return
     */
    public long postMediaHandleModelRequest(MediaHandleModel handleModel)
    {
        long handleId = 0;
        synchronized (savingModelMap)
        {
            // The field initializer already gives an id, so this only applies if a caller set it
            // to 0 or less.
            if (handleModel.getHandleId() <= 0)
                handleModel.setHandleId(Ids.longId());
            
            try
            {
                // Reads the row before the update below changes it, so defaultIsEdit keeps the
                // pre-save value; if the read fails, the error is logged and defaultIsEdit stays
                // 0.
                ZTable zTable = ORM.get(ZTable.class);
                //保存之前记录下来原来的是否编辑过
                MediaCanvas canvas = zTable.item(MediaCanvas.class, handleModel.getMediaId());
                if(canvas != null)
                    handleModel.setDefaultIsEdit(canvas.getIsEdit());
            }catch(Exception e)
            {
                log.error(e.getMessage(), e);
            }
            // The status and the canvas mark are set before the model is queued, so they cannot
            // overwrite those of a handler that finishes at once. When the controller refuses the
            // model, it is not recorded (the mark stays) and the method returns 0.
            handleModel.setHandleStatus(0);
            // The update applies only to the media's row when its isEdit is not 1, and sets isEdit
            // to 2; a failed update is logged and posting goes on.
            Updater updater = new Updater();
            updater.addMust("mediaId",handleModel.getMediaId());
            updater.addMustNotEqual("isEdit",1);
            updater.addField("isEdit",2);
            try
            {
                ZTable zTable = ORM.get(ZTable.class);
                zTable.update(MediaCanvas.class, updater);
            } catch (Exception e)
            {
                log.error("模版[%s]成功投递到保存队列单标记保存中异常",e,handleModel.getMediaId());
            }
            // Returns false when the controller refuses the model, which leads to the 0 returned
            // below.
            boolean posted = savecontroller.execute(handleModel);
            if (posted)
            {
                savingModelMap.put(handleModel.getHandleId(), handleModel);
            }
            handleId = posted ? handleModel.getHandleId() : 0;
        }
        return handleId;
    }
    
    /**
     * 添加对象，保存到队列中
     * @param mediaId
     * @param mediaJson
     * @param paramJson
     * @return
     */
    public long postMediaHandleModelRequest(long mediaId, String mediaJson, String paramJson)
    {
        // Refuses a non-positive id or blank JSON with 0, the same value a refused post gives.
        if(mediaId <= 0)
            return 0;
        if(Validates.isEmptyBlank(mediaJson))
            return 0;
     
        //造数据
        MediaHandleModel handleModel = new MediaHandleModel(mediaJson, mediaId, paramJson);
        return postMediaHandleModelRequest(handleModel);
    }
    
    /**
     * 添加对象，保存到队列中
     * @param mediaId
     * @param mediaJson
     * @param paramJson
     * @param isCreateMediaImage
     * @param isDoImgCallback
     * @return
     */
    public long postMediaHandleModelRequest(long mediaId, String mediaJson, String paramJson, boolean isCreateMediaImage, boolean isDoImgCallback)
    {
        if(mediaId <= 0)
            return 0;
        if(Validates.isEmptyBlank(mediaJson))
            return 0;
     
        //造数据
        MediaHandleModel handleModel = new MediaHandleModel(mediaJson,mediaId,paramJson, isCreateMediaImage, isDoImgCallback);
        return postMediaHandleModelRequest(handleModel);
    }
    
    public MediaHandleModel getMediaHandleModel(long handleId){
        // Gives null for an unknown id or one already removed.
        return savingModelMap.containsKey(handleId) ? savingModelMap.get(handleId) : null;
    }
    
    /**
     * 处理完成后删除
     * @param handleId
     * @return
     */
    public boolean removeMediaHandleModel(long handleId)
    {
        // Always returns true, whether or not the id was present. The lock is the one posts take.
        synchronized (savingModelMap)
        {
            if(savingModelMap.containsKey(handleId))
                savingModelMap.remove(handleId);
        }
        return true;
    }
    
    /***
     * 以下为PDF相关生成处理器
     */
    
    /**
     * PDF生生模块服务
     * */
    public long postMediaHandlePdfModelRequest(MediaHandlePdfModel pdfModel)
    {
        synchronized (toPdfModelMap)
        {
            // When a job for this media is queued (0) or running (1), its id is returned and no
            // second job is posted; an entry with status 2 or 3 is replaced.
            if(toPdfModelMap.containsKey(pdfModel.getMediaId()))
            {
                MediaHandlePdfModel m = toPdfModelMap.get(pdfModel.getMediaId());
                if(m.getHandleStatus() == 0 || m.getHandleStatus() == 1)
                    return m.getHandleId();
            }
            
            // The status and the row mark are set before the job is queued, so they cannot
            // overwrite those of a handler that finishes at once.
            pdfModel.setHandleStatus(0);
            
            // Marks the row isEdit=3 during PDF work unless it is 1. The handler resets it to
            // 0 when it finishes; a refused job leaves the mark.
            Updater updater = new Updater();
            updater.addMust("mediaId",pdfModel.getMediaId());
            updater.addMustNotEqual("isEdit",1);
            updater.addField("isEdit",3);
            
            try
            {
                ZTable zTable = ORM.get(ZTable.class);
                zTable.update(MediaCanvas.class, updater);
            } catch (Exception e)
            {
                log.error("模版[%s]成功投递到保存队列单标记保存中异常",e,pdfModel.getMediaId());
            }
            
            boolean posted = topdfcontroller.execute(pdfModel);
            if (posted)
            {   
                
                // Both steps end with handleId equal to mediaId, so with mediaId 42 the map key
                // and the returned id are both 42. On refusal the model keeps the id its
                // constructor made, and that id is returned without being recorded.
                if (pdfModel.getHandleId() <= 0)
                    pdfModel.setHandleId(Ids.longId());
                
                pdfModel.setHandleId(pdfModel.getMediaId());
                toPdfModelMap.put(pdfModel.getHandleId(), pdfModel);
            }
            return pdfModel.getHandleId();
        }
    }
    
    public MediaHandlePdfModel getMediaHandlePdfModel(long pdfHandleId){
        return toPdfModelMap.containsKey(pdfHandleId) ? toPdfModelMap.get(pdfHandleId):null;
    }
    
    /**
     * 处理完成后删除
     * @param pdfHandleId
     * @return
     */
    public boolean removeMediaHandlePdfModel(long pdfHandleId)
    {
        synchronized (toPdfModelMap)
        {
            if(toPdfModelMap.containsKey(pdfHandleId))
            {
               // Only jobs with status 2 are kept for getHandlePdfFinish; failed ones are dropped
               // here.
               MediaHandlePdfModel m = toPdfModelMap.remove(pdfHandleId);
               if(m!=null &&  m.getHandleStatus() == 2)
               {
                   pdfSuccMap.put(pdfHandleId, m);
               }
            }
        }
        return true;
    }
    
    public MediaHandlePdfModel getHandlePdfFinish(long pdfHandleId)
    {
        // Gives null until a successful job has been removed, and again after the purge.
        return pdfSuccMap.get(pdfHandleId);
    }
    
    @Override
    public void execute() {
        // Counts active and idle PDF threads for the status log line.
        int  sleepNum = 0, runNum = 0;
        for(Threader threader : topdfcontroller.getThreaderList())
        {
            if(threader.isActive())
            {
                runNum ++;continue;
            }
            sleepNum++;
        }
        log.info("当前pdf生成线程池:运行中[%s],休眠[%s],等待队列[%s]",runNum,sleepNum,topdfcontroller.getQueue().size());
        
        int second = 300;
        long currTime =  System.currentTimeMillis();
        // Ids are collected first and removed afterwards, because removing from a LinkedHashMap
        // while iterating its values throws ConcurrentModificationException.
        // pdfSuccMap is filled under the toPdfModelMap lock, so it is read and purged under it too.
        List<Long> elemIds = new ArrayList<Long>();
        synchronized (toPdfModelMap)
        {
            for(MediaHandlePdfModel elem : pdfSuccMap.values())
            {
                long finishTime = elem.getFinishTime();
                // With second = 300 the cutoff is 300000 ms: a job finished at time t is purged on
                // the first run after t + 300000.
                if(currTime - finishTime > second*1000)
                    elemIds.add(elem.getHandleId());
            }
            for(long elemId : elemIds)
            {
                // pdfSuccMap keys are the ids passed to removeMediaHandlePdfModel, which equal
                // each job's handleId, so this finds every collected entry.
                MediaHandlePdfModel elem = pdfSuccMap.remove(elemId);
                log.info("已生成PDF 的 media mediaId[%s] pdfHandleId[%s],超出系统保留时长[%s]秒，系统自动删除" ,elem.getMediaId(),elem.getHandleId(),second);
            }
        }
       
    }
}
