/*
 * Holds a team listing parsed by Gson. The top-level "entry_list" array becomes a list of teams.
 * Each team carries its id, its name and a "team_members" array, and each member carries an id, a
 * name and an "attendance_allowed" value. Gson matches JSON keys to fields through the
 * @SerializedName strings, so renaming a Java field keeps parsing intact, but editing an
 * annotation string breaks it. A key missing from the JSON leaves its field null, and that
 * includes the lists.
 */
package com.valneza.enjaycrm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllTeam {
    @SerializedName("entry_list")
    private List<EntryListItem> entryList;

    public List<EntryListItem> getEntryList() {
        return entryList;
    }

    public void setEntryList(List<EntryListItem> entryList) {
        this.entryList = entryList;
    }

    /**
     * One member of a team. attendance_allowed is kept as the raw JSON string rather than a
     * boolean, so any check on it has to compare text.
     */
    public static class TeamMembersItem {
        @SerializedName("attendance_allowed")
        private String attendance_allowed;

        @SerializedName("id")
        private String id;

        @SerializedName("team_member_name")
        private String teamMemberName;

        public String getAttendance_allowed() {
            return attendance_allowed;
        }

        public void setAttendance_allowed(String attendance_allowed) {
            this.attendance_allowed = attendance_allowed;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTeamMemberName() {
            return teamMemberName;
        }

        public void setTeamMemberName(String teamMemberName) {
            this.teamMemberName = teamMemberName;
        }

    }

    /**
     * One team from entry_list. teamMembers is null, not an empty list, when the JSON has no
     * "team_members" key, so callers must null-check it before iterating.
     */
    public static class EntryListItem {
        @SerializedName("team_members")
        private List<TeamMembersItem> teamMembers;

        @SerializedName("id")
        private String id;

        @SerializedName("team_name")
        private String teamName;

        public List<TeamMembersItem> getTeamMembers() {
            return teamMembers;
        }

        public void setTeamMembers(List<TeamMembersItem> teamMembers) {
            this.teamMembers = teamMembers;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

    }
}
