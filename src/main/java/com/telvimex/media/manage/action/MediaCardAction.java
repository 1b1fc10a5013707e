/*
 * Prepares the card editor page for one design order: it loads the order, the user's card and its
 * album images, works out whether editing is still allowed, and puts these, along with two dated
 * upload paths, into request attributes.
 */
package com.telvimex.media.manage.action;

import com.telvimex.media.dbo.dzmp.DzmpImageStorage;
import com.telvimex.media.dbo.dzmp.DzmpUserCardStorage;
import com.telvimex.media.dbo.order.DesignOrder;

import java.util.List;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.context.core.Action;
import org.telvimex.kernel.util.DateTimes;
import org.telvimex.kernel.util.consts.Int;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

/**
 * 编辑器服务
 */
public class MediaCardAction implements Action
{
    /**
     * Order status 55, labelled 已定稿, is the highest status at which the card can still be edited.
     */
    private static final Int ORDER_55 = new Int(55,"已定稿");               //订单 已定稿
    @Override
    public void execute(HttpRequest httpRequest) throws Exception
    {
        //处理获取所有参数

        long cardId = httpRequest.getParameterLong("cardId");
        long designId = httpRequest.getParameterLong("designId");

        DesignOrder designOrder = ORM.get(ZTable.class).item(DesignOrder.class,new Selector("designId",designId));
        //是否可编辑标识
        boolean editable = true;
        // Any status above 55 turns editing off, e.g. 60 gives false while 55 gives true.
        if (designOrder.getStatus() > ORDER_55.value()) {
            editable = false;
        }

        DzmpUserCardStorage cardInfo = ORM.get(ZTable.class).item(DzmpUserCardStorage.class, new Selector("id",cardId));
        List<DzmpImageStorage> albumList = ORM.get(ZTable.class).list(DzmpImageStorage.class,new Selector("userCardId",cardId));

        // Both paths share the current date string and differ only in the last segment, 5 for the
        // background and 1 for the album.
        String bkgSavePath = "dzmpImages/"+ DateTimes.getDateTime7String() + "/5";
        String albumSavePath = "dzmpImages/"+ DateTimes.getDateTime7String() + "/1";

        httpRequest.setAttribute("cardInfo",cardInfo);
        httpRequest.setAttribute("albumList",albumList);
        httpRequest.setAttribute("bkgSavePath",bkgSavePath);
        httpRequest.setAttribute("albumSavePath",albumSavePath);

        httpRequest.setAttribute("cardId",cardId);
        httpRequest.setAttribute("designId",designId);
        httpRequest.setAttribute("editable",editable);
    }
}
