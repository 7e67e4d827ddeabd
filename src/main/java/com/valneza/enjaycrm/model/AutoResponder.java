/*
 * Plain holder for one auto-reply rule: the text to match on receipt, the text to send back, an
 * ordering value, a status, a filter, created and modified stamps, a list of alternative incoming
 * messages, a list of tag ids and a sync marker. Every value, including the sequence and the
 * stamps, is a String, so any numeric ordering or date comparison has to parse it first. The
 * fields have no serialization annotations and are set through the constructor or the setters.
 * Because they are package-private, other classes in the same package can also read and write them
 * directly.
 */
package com.valneza.enjaycrm.model;

import java.util.ArrayList;

public class AutoResponder {
    String id;
    String user_id;
    String receive_message_content;
    String send_message_content;
    String message_sequence;
    String status;
    String filter;
    String dateModified;
    String dateCreated;
    ArrayList<String> similerMsgList;
    ArrayList<String> TagIdList;
    String sync;

    /**
     * The arguments take dateCreated before dateModified, which is the reverse of the field
     * declaration order, so callers must follow this parameter order. Both lists are stored as the
     * given references, not copied, so later edits to the caller's lists show up in this object
     * and the other way round.
     */
    public AutoResponder(String id, String user_id, String receive_message_content, String send_message_content, String message_sequence, String status, String filter, String dateCreated, String dateModified, ArrayList<String> similerMsgList, ArrayList<String> tagIdList, String sync) {
        this.id = id;
        this.user_id = user_id;
        this.receive_message_content = receive_message_content;
        this.send_message_content = send_message_content;
        this.message_sequence = message_sequence;
        this.status = status;
        this.filter = filter;
        this.dateModified = dateModified;
        this.dateCreated = dateCreated;
        this.similerMsgList = similerMsgList;
        TagIdList = tagIdList;
        this.sync = sync;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getReceive_message_content() {
        return receive_message_content;
    }

    public void setReceive_message_content(String receive_message_content) {
        this.receive_message_content = receive_message_content;
    }

    public String getSend_message_content() {
        return send_message_content;
    }

    public void setSend_message_content(String send_message_content) {
        this.send_message_content = send_message_content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public ArrayList<String> getSimilerMsgList() {
        return similerMsgList;
    }

    public void setSimilerMsgList(ArrayList<String> similerMsgList) {
        this.similerMsgList = similerMsgList;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this rule's tags
     * without any setter call.
     */
    public ArrayList<String> getTagIdList() {
        return TagIdList;
    }

    public void setTagIdList(ArrayList<String> tagIdList) {
        TagIdList = tagIdList;
    }

    public String getMessage_sequence() {
        return message_sequence;
    }

    public void setMessage_sequence(String message_sequence) {
        this.message_sequence = message_sequence;
    }

    public String getSync() {
        return sync;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }
}
