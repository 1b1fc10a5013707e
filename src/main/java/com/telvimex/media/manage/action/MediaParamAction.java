/*
 * Admin screen for product parameters, built on StdSwitchAction. list filters by category and
 * type, modify loads one row by its category and key, and insert and update write the row and then
 * refresh MediaParamCache so cached parameters follow the table. validateId, add and delete do
 * nothing.
 */
package com.telvimex.media.manage.action;

import com.telvimex.media.dbo.MediaParam;
import com.telvimex.media.service.cache.MediaParamCache;

import java.util.List;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.context.extend.StdSwitchAction;
import org.telvimex.httpd.validate.ones.IsNotEmpty;
import org.telvimex.kernel.Global;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

public class MediaParamAction extends StdSwitchAction
{
    @Override
    protected void validateId(HttpRequest request)
    {
    }

    @Override
    protected void validateForm(HttpRequest request)
    {
        request.addValidate(new IsNotEmpty("paramCat", "请选择产品类型"));
        request.addValidate(new IsNotEmpty("paramType", "请选参数类型"));
        request.addValidate(new IsNotEmpty("paramKey", "参数键不允许为空"));
        request.addValidate(new IsNotEmpty("paramName", "参数名不允许为空"));
        // All five fields must be non-empty for the form to pass.
        request.addValidate(new IsNotEmpty("paramIndex", "参数序号不允许为空"));
    }

    @Override
    protected void list(HttpRequest request) throws Exception
    {
        // A value of -1 for either parameter turns that filter off, so both at -1 lists every
        // parameter.
        long paramCat = request.getParameterLong("paramCat");
        long paramType = request.getParameterLong("paramType");

        Selector sel = new Selector();
        if (paramCat != -1)
            sel.addMust("paramCat", paramCat);

        if (paramType != -1)
            sel.addMust("paramType", paramType);

        // Rows are sorted by category first, then by index within each category.
        sel.addOrderbyAsc("paramCat");
        sel.addOrderbyAsc("paramIndex");

        List<MediaParam> list = ORM.get(ZTable.class).list(MediaParam.class, sel);
        request.setAttribute("list", list);
    }

    @Override
    protected void add(HttpRequest request) throws Exception
    {
    }

    @Override
    protected void modify(HttpRequest request) throws Exception
    {
        String data = request.getParameter("data");
        // data holds the category and key joined by a comma: "3,size" gives paramCat 3 and
        // paramKey "size".
        String[] strs = data.split(",");

        long paramCat = Long.parseLong(strs[0]);
        String paramKey = strs[1];

        MediaParam item = ORM.get(ZTable.class).item(MediaParam.class, paramCat, paramKey);
        request.setAttribute("item", item);
    }

    @Override
    protected void insert(HttpRequest request) throws Exception
    {
        MediaParam param = request.getParameter(MediaParam.class);
        
        //参数键应该同分类下是唯一的
        if (ORM.get(ZTable.class).item(MediaParam.class, param.getParamCat(), param.getParamKey()) != null)
        {
            request.returnHistory("参数键已存在，请重新输入");
            return;
        }
        
        ORM.get(ZTable.class).insert(param);
        Global.get(MediaParamCache.class).doRefresh();
    }

    @Override
    protected void update(HttpRequest request) throws Exception
    {
        MediaParam param = request.getParameter(MediaParam.class);
        // Unlike insert, update checks for no duplicate and replaces the row by its category and
        // key.
        ORM.get(ZTable.class).replace(param);
        Global.get(MediaParamCache.class).doRefresh();
    }

    @Override
    protected void delete(HttpRequest request) throws Exception
    {
    }
}
