/*
 * An asset as the services hand it around: its id, type, name, description and the attribute
 * values to save. The basic asset beans (page, slot, dimension, template) extend it.
 */
package com.ralbevex.services.beans.asset;

import java.util.ArrayList;
import java.util.List;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.BaseBean;

import oracle.javatools.annotations.Exported;

@Exported
public class AssetBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Asset status, with the code the asset tables keep in their status column.
     */
    @Exported
    public enum Status {
        NEW("NW"), VOID("VO");

        private final String code;

        private Status(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    protected AssetId id;
    protected TypeBean type;
    private String name;
    private String description;
    private List<AttributeBean> attributes = new ArrayList<AttributeBean>();

    public AssetId getId() {
        return id;
    }

    public void setId(AssetId id) {
        this.id = id;
    }

    public TypeBean getType() {
        return type;
    }

    public void setType(TypeBean type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<AttributeBean> getAttributes() {
        return attributes;
    }
}
