/*
 * Serializable value for one field of a record in a named module: the record id, the field id, the
 * field text and a module value. Every field except the module name is final and set once in the
 * constructor, so setModuleName is the only change possible after construction.
 */
package com.valneza.enjaycrm.model;

import java.io.Serializable;

public class DynamicModuleList implements Serializable{
    private static final long serialVersionUID = 1L;
    private String module_name;
    private final String module_value;
    private final String record_id, field_id, field_text;

    public DynamicModuleList(String module_name1, String module_value1, String record_id, String field_id, String field_text){
        this.module_name = module_name1;
        this.module_value=module_value1;
        this.record_id = record_id;
        this.field_id=field_id;
        this.field_text=field_text;
    }

    public String getModuleName(){return module_name;}
    public void setModuleName(String module_name1){this.module_name = module_name1;}
    public String getModuleValue() {return module_value;}
    public String getRecordID(){return record_id;}
    public String getFieldID(){return field_id;}
    public String getFieldText(){return field_text;}
}
