/*
 * Carries the answer to an authorization request: whether the action is permitted, the asset it
 * concerns, an optional entity of type T and any explanatory messages. Messages go into a
 * collector created on first use, and the read methods copy or summarize its contents rather than
 * expose it.
 */
package com.ralbevex.services.beans.asset;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.BaseBean;
import com.ralbevex.services.beans.response.MessageCollectors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Response to an authorization request.
 */

@Exported
public class PermissionBean <T> extends BaseBean {

    private static final long serialVersionUID = 1704899660102280191L;
    
    /**
     * Defaults to TRUE, so a bean that no handler updates reads as permitted; denial needs an
     * explicit setPermitted(false).
     */
    private Boolean permitted = Boolean.TRUE;
    
    private AssetId asset;
    private T entity;

    public AssetId getAsset() {
        return asset;
    }

    public void setAsset(AssetId asset) {
        this.asset = asset;
    }

    /**
     * True when the action is permitted. False when it's denied.
     * 
     * @return Boolean
     */
    public final Boolean isPermitted() {
        return permitted;
    }

    public final void setPermitted(Boolean permitted) {
        this.permitted = permitted;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }

    private MessageCollectors.SimpleMessageCollector collector;
    

    public void addMessage(String message)
    {
        if(collector == null)
        {
            collector = new MessageCollectors.SimpleMessageCollector();
        }
        collector.addMessage(message);
    }
    public List<String> getMessages()
    {
        // With no collector yet, an immutable empty list is returned; otherwise a read-only copy
        // is returned, so callers can neither change the bean nor see later additions.
        return collector == null ? 
                Collections.<String>emptyList() : 
                    Collections.unmodifiableList(
                            new ArrayList<String>(collector.getMessages()));
    }
    
    public String getMessage()
    {
        String message = "";
        // Yields an empty string when nothing was added, otherwise only the first message.
        if(collector != null && !collector.isEmpty())
        {
            message = collector.getFirstMessage();
        }
        return message;
    }
    
    public void addMessages(Collection<String> messages)
    {
        // The collector is created before the null check, so a null argument still leaves a
        // collector in place but adds nothing.
        if(collector == null)
        {
            collector = new MessageCollectors.SimpleMessageCollector();
        }
        if(messages != null){
            collector.addMessages(messages);
        }
    }

    
}
