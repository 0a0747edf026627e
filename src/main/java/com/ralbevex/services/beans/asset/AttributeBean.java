/*
 * One attribute value sent to be saved: the attribute name, its values, and whether values that
 * come in empty may overwrite the stored ones.
 */
package com.ralbevex.services.beans.asset;

import java.util.ArrayList;
import java.util.List;

import com.ralbevex.services.beans.BaseBean;

import oracle.javatools.annotations.Exported;

@Exported
public class AttributeBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    private String name;
    private List<Object> data = new ArrayList<Object>();
    private boolean overwriteData;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }

    public boolean canOverwriteData() {
        return overwriteData;
    }

    public void setOverwriteData(boolean overwriteData) {
        this.overwriteData = overwriteData;
    }
}
