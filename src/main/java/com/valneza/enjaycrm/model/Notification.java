/*
 * Plain holder for one inbox row. Only read_at can change after construction, through setReadAt,
 * so marking a row read or unread changes what isUnread reports.
 */
package com.valneza.enjaycrm.model;

/**
 * One row of the notification inbox, as NotificationActivity reads it from notification-list.
 * An empty read_at means the notification is unread.
 */
public class Notification {
    private final String id, title, module_name, updated_at, created_at, record_id;
    /**
     * This field is not final, so the row's read state can be updated in place instead of building
     * a new Notification.
     */
    private String read_at;

    public Notification(String id, String title, String module_name, String updated_at, String created_at, String record_id, String read_at) {
        this.id = id;
        this.title = title;
        this.module_name = module_name;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.record_id = record_id;
        this.read_at = read_at;
    }

    public String getId() {return id;}
    public String getTitle() {return title;}
    public String getModuleName() {return module_name;}
    public String getUpdatedAt() {return updated_at;}
    public String getCreatedAt() {return created_at;}
    public String getRecordId() {return record_id;}
    public String getReadAt() {return read_at;}
    public void setReadAt(String read_at) {this.read_at = read_at;}

    /**
     * Both null and "" count as unread. For example, after setReadAt("") this returns true, and
     * after setting any non-empty timestamp it returns false.
     */
    public boolean isUnread() {
        return read_at == null || read_at.isEmpty();
    }
}
