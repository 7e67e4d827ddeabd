/*
 * Serializable description of one subpanel shown under a parent record. It holds the parent id and
 * module, the child module, the table, the title, the link field names, the relationship name, an
 * optional custom module name, a query string, the create and relate button values and a record
 * count. The parent link, table, title, button values and count are final. The module name,
 * relationship name, custom module name and query can be changed after construction.
 */
package com.valneza.enjaycrm.model;

import java.io.Serializable;

public class SubpanelList implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String parent_id,parent_module, table_name,title,relate_field_name, parent_field_name;
    private final String btn_create, btn_relate, record_count;
    private String module_name;
    private String relationship_name;

    public String getCustom_module_name() {
        return custom_module_name;
    }

    public void setCustom_module_name(String custom_module_name) {
        this.custom_module_name = custom_module_name;
    }

    /**
     * Declared after its accessors. Java allows fields anywhere in the class body, and with no
     * initializer its position has no effect.
     */
    private String custom_module_name;
    private String query;

    /**
     * Watch the positional mapping: crtCount goes to btn_create, relCount to btn_relate and cnt1
     * to record_count. The button values and the count stay Strings, so any numeric use of them
     * needs parsing.
     */
    public SubpanelList(String parent_id, String parent_module, String module_name1, String table_name1, String title1, String crtCount, String relCount,
                        String cnt1, String relate_field_name, String parent_field_name, String relationship_name, String custom_module_name, String query){
        this.parent_id = parent_id;
        this.parent_module = parent_module;
        this.module_name = module_name1;
        this.table_name=table_name1;
        this.title=title1;
        this.btn_create = crtCount;
        this.btn_relate=relCount;
        this.record_count=cnt1;
        this.relate_field_name=relate_field_name;
        this.parent_field_name =parent_field_name;
        this.relationship_name = relationship_name;
        this.custom_module_name = custom_module_name;
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getRelationship_name() {
        return relationship_name;
    }

    public void setRelationship_name(String relationship_name) {
        this.relationship_name = relationship_name;
    }

    public String getParent_field_name(){return parent_field_name;}
    public String getRelate_field_name(){return relate_field_name;}
    public String getParentID(){return parent_id;}
    public String getParentModule(){return parent_module; }
    public String getModuleName(){return module_name;}
    public void setModuleName(String module_name1){this.module_name = module_name1;}
    public String getTableName(){return table_name;}
    public String getTitleName() {return title;}
    public String getButtonCreate(){return btn_create;}
    public String getButtonRelate(){return btn_relate;}
    public String getRecord_count(){return record_count;}
}
