/*
 * Handles list, form, insert, update and delete requests for material categories through the
 * StdSwitchAction hooks, reading and writing MaterialCat rows via ZTable. Each write ends by
 * refreshing the MaterialCatCache registered in Global at startup, so the cache follows the table.
 * Deletion is refused while any MaterialSvg row still uses the category.
 */
package com.telvimex.media.manage.action;

import com.telvimex.media.dbo.MaterialCat;
import com.telvimex.media.dbo.MaterialSvg;
import com.telvimex.media.service.cache.MaterialCatCache;

import java.util.List;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.context.extend.StdSwitchAction;
import org.telvimex.httpd.validate.ones.IsLen;
import org.telvimex.httpd.validate.ones.IsNotEmpty;
import org.telvimex.kernel.Global;
import org.telvimex.kernel.util.Validates;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

/**
 * 素材分类服务
 */
public class MaterialCatAction extends StdSwitchAction
{
    @Override
    protected void validateId(HttpRequest request)
    {
        // The category code is the key used by modify, insert and delete, so it must be 1 to 16
        // characters long.
        request.addValidate(new IsLen("catCode", "字符编码不能为空且不超过16个字母", 1, 16));
    }

    @Override
    protected void validateForm(HttpRequest request)
    {
        request.addValidate(new IsNotEmpty("typeCode", "请选择素材分类"));
        request.addValidate(new IsNotEmpty("catName", "请输入分类名称"));
        request.addValidate(new IsNotEmpty("catSeq", "请选分类序号"));
    }

    @Override
    protected void list(HttpRequest request) throws Exception
    {
        // All categories are returned at once, with no paging, ordered by catSeq ascending.
        List<MaterialCat> result = ORM.get(ZTable.class).list(MaterialCat.class, new Selector().addOrderbyAsc("catSeq"));
        request.setAttribute("result", result);
    }

    @Override
    protected void add(HttpRequest request) throws Exception
    {
        
    }

    @Override
    protected void modify(HttpRequest request) throws Exception
    {
        String catCode = request.getParameter("catCode");
        MaterialCat cat = ORM.get(ZTable.class).item(MaterialCat.class, catCode);
        request.setAttribute("item", cat);
    }

    @Override
    protected void insert(HttpRequest request) throws Exception
    {
        MaterialCat cat = request.getParameter(MaterialCat.class);
        // A code already present in the table is sent back with an error instead of being
        // inserted, so codes stay unique.
        if (ORM.get(ZTable.class).count(MaterialCat.class, cat.getCatCode()) > 0)
        {
            request.returnHistory("分类编码已存在，请重新输入");
            return;
        }
        if (Validates.isNotEmpty(cat.getCatLabel()))
        {
            // Full-width commas typed in the label become ASCII commas, so "a，b" is stored as
            // "a,b".
            String catLabel = cat.getCatLabel().replace("，", ",");
            cat.setCatLabel(catLabel);
        }
        ORM.get(ZTable.class).insert(cat);
        Global.get(MaterialCatCache.class).doRefresh();
    }

    @Override
    protected void update(HttpRequest request) throws Exception
    {
        MaterialCat cat = request.getParameter(MaterialCat.class);
        if (Validates.isNotEmpty(cat.getCatLabel()))
        {
            String catLabel = cat.getCatLabel().replace("，", ",");
            cat.setCatLabel(catLabel);
        }
        ORM.get(ZTable.class).replace(cat);
        Global.get(MaterialCatCache.class).doRefresh();
    }

    @Override
    protected void delete(HttpRequest request) throws Exception
    {
        String catCode = request.getParameter("catCode");
        // Any SVG material still pointing at this code blocks the delete; without this check those
        // materials would keep a code that has no category.
        if (ORM.get(ZTable.class).count(MaterialSvg.class, new Selector("catCode", catCode)) > 0)
        {
            request.returnHistory("该分类已被使用，不允许删除");
            return;
        }
        ORM.get(ZTable.class).delete(MaterialCat.class, catCode);
        Global.get(MaterialCatCache.class).doRefresh();
    }
}
