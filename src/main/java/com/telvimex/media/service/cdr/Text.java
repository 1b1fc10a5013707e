/*
 * Wraps a text shape. The constructor runs parse, and parseComposite wraps the object's Story in a
 * TextRange kept for later access.
 */
package com.telvimex.media.service.cdr;

import com.jacob.com.Dispatch;

public class Text extends CdrDispatch{
    
    /** 文本选择 */
    private TextRange textRange;
    
    public Text(Application application, Dispatch dispatch){
        super(application, dispatch);
        parse();
    }

    @Override
    protected void parseComposite() {
        Dispatch storyDis = get(dispatch, "Story").toDispatch();
        textRange = new TextRange(application, storyDis);
    }

    public TextRange getTextRange() {
        return textRange;
    }

    public void setTextRange(TextRange textRange) {
        this.textRange = textRange;
    }
    
}
