/*
 * Reads one phonebook contact's name, company, job title, postal addresses, email addresses and
 * phone numbers from the Android contacts provider, and can write the same kinds of data back as a
 * new contact. Each read method first queries the caller's contact URI for its _ID. It then
 * queries the provider's Data tables for rows with that contact id. Multi-row data comes back as
 * lists of string-keyed maps, with "primary", "invalid" and, for emails and phones, "unsubscribed"
 * flags; the first kept entry is the primary one. createContact takes maps with those same keys
 * (phone_number, email_address, street, city, type, primary and so on) and inserts them in one
 * provider batch.
 */
package com.valneza.enjaycrm.singleton;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Every field and method is static, so callers work through the class name and share the fields
 * below across all calls.
 */
public class Contacts {
    
    /**
     * These fields are shared by every call and every thread. contactID is overwritten by each
     * lookup. Each lookup clears contactID first, so a contact URI that returns no row leaves it
     * empty.
     */
    private static HashMap<String, Object> hashMap;
    /**
     * Holds the flag list last returned by checkDuplicate(...) in retrieveContactEmail and
     * retrieveContactNumberWork; retrieveContactAddress builds its own local list with the same
     * name instead.
     */
    private static ArrayList<Boolean> checkDuplicate;
    /**
     * Set to the caller's URI at the start of each read method, before that URI is queried.
     */
    private static Uri uriContact;
    private static String contactID; // contacts unique ID
    /**
     * Both account values are written into the new raw contact row that createContact inserts
     * first.
     */
    final static String AccountType="";
    final static String AccountName="";

    //This function retrieves designation of the phonebook contact
    public static String retrieveContactDesignation(Context context, Uri uriObj) {
        // Starts as null, so a contact with no Organization row, or with a null TITLE, reaches the
        // normalization at the end and returns "".
        String designation=null;
        contactID="";
        //Create  column for the data we wants
        final String[] PROJECTION = new String[]{
                ContactsContract.Contacts._ID,
        };
        uriContact=uriObj;

        // The caller's URI is used only to learn the contact's _ID; the title itself is read from
        // the Data table by that id.
        Cursor cursor = context.getContentResolver().query(uriContact, PROJECTION, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            }
            cursor.close();
        }

        // The two placeholders are bound to contactID and the Organization MIME type, so only
        // organization rows of this contact are matched.
        String ORGANIZATION_WHERE = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] organizationWhereParams = new String[]{contactID,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};

        Cursor cursor1 = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ORGANIZATION_WHERE, organizationWhereParams, null);
        if (cursor1 != null) {
            // Only the first matching Organization row is read; any further organization rows for
            // the contact are ignored.
            if (cursor1.moveToFirst()) {
                designation = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
            }
            cursor1.close();
        }
        // Null and the literal text "null" both become "", so callers always receive a non-null
        // string; for example, a null TITLE gives "".
        if(designation==null || designation.equals("null") ) designation="";
        return designation;
    }
    
    //This function retrieves company name of the phone contact
    public static String retrieveContactOrganization(Context context,Uri uriObj) {
        // Same two-step lookup as retrieveContactDesignation, but it reads the COMPANY column of
        // the first Organization row instead of TITLE.
        String company=null;
        contactID="";
        //Create  column for the data we want
        final String[] PROJECTION = new String[]{
                ContactsContract.Contacts._ID,
        };
        uriContact=uriObj;

        // Resolve the picked contact to its _ID first; an empty result leaves contactID as "".
        Cursor cursor = context.getContentResolver().query(uriContact, PROJECTION, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            }
            cursor.close();
        }

        String ORGANIZATION_WHERE = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] organizationWhereParams = new String[]{contactID,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};

        Cursor cursor1 = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ORGANIZATION_WHERE, organizationWhereParams, null);
        if (cursor1 != null) {
            if (cursor1.moveToFirst()) {
                // Only the first Organization row for the contact supplies the company name.
                company = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
            }
            cursor1.close();
        }
        // A null or literal "null" company becomes "", so the result is never null.
        if(company==null || company.equals("null") ) company="";
        return company;
    }
    //This function retrieves addresses of the phone contact
    public static ArrayList<HashMap<String, Object>> retrieveContactAddress(Context context,Uri uriObj) {
        // DBDynamicForm.getInstance is called with the context before any contact query; the value
        // it returns is not stored here.
        DBDynamicForm.getInstance(context);
        uriContact=uriObj;
        ArrayList<HashMap<String, Object>> arrContactAddress = new ArrayList<>();
        //Create  column for the data we want
        final String[] PROJECTION = new String[]{
                ContactsContract.Contacts._ID,
        };

        // The address query below runs only when this URI yields a row with an _ID.
        Cursor cursor = context.getContentResolver().query(uriContact, PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
               String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                // The contact id is concatenated into the selection as CONTACT_ID=<id>, and every
                // StructuredPostal row for that contact is walked in provider order.
                Cursor addrCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=" + contactId, null, null);

                if (addrCur != null) {
                    while (addrCur.moveToNext()) {
                        String street = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                        String formatted_addr = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                        String city = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                        String country = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                        String postal_code = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                        String state = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                        // TYPE is read as a string; the codes "1", "2", "3" and "0" are relabelled
                        // Home, Office, Other and Custom, and any other code stays as its own
                        // text, e.g. "5" stays "5".
                        String typeKey = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                        // The null check must come first because a switch on a null String throws
                        // NullPointerException.
                        if (typeKey != null && !typeKey.isEmpty() )
                            switch (typeKey) {
                                case"1": typeKey = "Home"; break;
                                case "2": typeKey = "Office"; break;
                                case "3": typeKey = "Other"; break;
                                case "0": typeKey = "Custom"; break;
                            }
                        // formatted_addr is made non-null before it is stored and compared with
                        // equals in the duplicate check below.
                        if (formatted_addr == null) formatted_addr = "";
                        String strPrimary = "";
                        // The first address row is stored without any duplicate check and is the
                        // only one flagged primary.
                        if (arrContactAddress.size() == 0) { //for first address
                            HashMap<String, Object> hashMap = new HashMap<>();
                            // Each null field becomes "", so createContact's String.valueOf later
                            // reads "" rather than the text "null".
                            if (street == null) street = "";
                            hashMap.put("street", street);
                            if (city == null) city = "";
                            hashMap.put("city", city);
                            if (country == null) country = "";
                            hashMap.put("country", country);
                            hashMap.put("formatted_address", formatted_addr);
                            if (postal_code == null) postal_code = "";
                            hashMap.put("postal_code", postal_code);
                            if (state == null) state = "";
                            hashMap.put("state", state);
                            if (typeKey == null ) typeKey = "";
                            hashMap.put("type", typeKey);

                            strPrimary= "primary";
                            hashMap.put(strPrimary, true);//by default make it as primary contact


                            hashMap.put("invalid", false);
                            arrContactAddress.add(hashMap);
                        } else{ //check duplicate entry for second and later entries
                            // This local list shadows the static checkDuplicate field and gets one
                            // flag per address already kept.
                            final ArrayList<Boolean> checkDuplicate = new ArrayList<>();
                            for (int i = 0; i < arrContactAddress.size(); i++) {
                                if (formatted_addr.equals(arrContactAddress.get(i).get("formatted_address"))) {
                                    checkDuplicate.add(true);
                                }
                                else {
                                    checkDuplicate.add(false);
                                }
                                }
                            // Added only when no kept address matched; such entries are never
                            // primary.
                            if (!checkDuplicate.contains(true)) {
                                HashMap<String, Object> hashMap = new HashMap<>();
                                if (street == null) street = "";
                                hashMap.put("street", street);
                                if (city == null) city = "";
                                hashMap.put("city", city);
                                if (country == null) country = "";
                                hashMap.put("country", country);
                                hashMap.put("formatted_address", formatted_addr);
                                if (postal_code == null) postal_code = "";
                                hashMap.put("postal_code", postal_code);
                                if (state == null) state = "";
                                hashMap.put("state", state);
                                if (typeKey == null ) typeKey = "";
                                hashMap.put("type", typeKey);

                                strPrimary= "primary";
                                hashMap.put(strPrimary, false);

                                hashMap.put("invalid", false);
                                arrContactAddress.add(hashMap);
                            }
                        }
                    }
                    addrCur.close();
                }
            }
            // The id cursor is closed whether or not a row was found.
            cursor.close();
        }
        // Returns an empty list, never null, when the URI has no row or the contact has no postal
        // rows.
        return arrContactAddress;
    }
   /**
    * Reads the "text" entry of the first map only; returns "" when the list is empty or that key
    * is absent.
    */
   private static String getReturnText(ArrayList<LinkedHashMap<String, String>> arrLoockUpValue){
        String returnText="";
        if(arrLoockUpValue.size()>0) {
            if (arrLoockUpValue.get(0).containsKey("text"))
                returnText = arrLoockUpValue.get(0).get("text");
        }
        return returnText;
    }
    /**
     * Reads the "value" entry of the first map only; returns "" when the list is empty or that key
     * is absent.
     */
    private static String getReturnValue(ArrayList<LinkedHashMap<String, String>> arrLoockUpValue){
        String returnValue="";
        if(arrLoockUpValue.size()>0) {
            if (arrLoockUpValue.get(0).containsKey("value"))
                returnValue = arrLoockUpValue.get(0).get("value");
        }
        return returnValue;
    }

    //This function retrieves email addresses of the phonebook contact
    public static ArrayList<HashMap<String, Object>> retrieveContactEmail(Context context, Uri uriObj) {
        // Same URI-to-id lookup as the other read methods; the result list is empty if no row or
        // no email is found.
        uriContact=uriObj;
        ArrayList<HashMap<String, Object>> arrContactEmailid = new ArrayList<>();
        final String[] PROJECTION = new String[]{
                ContactsContract.Contacts._ID,};
        String typeKey;
        Cursor cursor = context.getContentResolver().query(uriContact, PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // Queries every Email row for the contact, with the id concatenated into the
                // selection.
                Cursor cursor1 = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID +  " = " + contactId,
                        null, null);
                if (cursor1 != null) {
                    // typeKey is set for every row. A row whose type matches no case gets "",
                    // and the skip test below drops it when its address is also empty.
                    typeKey="";
                    while (cursor1.moveToNext()) {
                        // DATA holds the email address text for Email rows.
                        String emailID = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        Integer type = cursor1.getInt(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        // Only HOME, WORK, MOBILE and OTHER get labels; any other type, such as a
                        // custom type, falls to default and gets "".
                        switch (type) {
                            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                typeKey = "TYPE_HOME";
                                break;

                            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                typeKey = "TYPE_WORK";
                                break;

                            case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                                typeKey = "TYPE_MOBILE";
                                break;

                            case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                                typeKey = "TYPE_OTHER";
                                break;

                            default:
                                typeKey = "";
                                break;

                        }

                        // A row is dropped only when both the address and the label are empty, so
                        // a row with an empty address but a HOME type is still kept with "" as its
                        // address.
                        if (emailID.isEmpty() && typeKey.isEmpty() ) {
                            continue;
                        } else {
                            // The first kept email is flagged primary and added without a
                            // duplicate check.
                            if (arrContactEmailid.size() == 0) {
                                // Assigns a fresh map to the static hashMap field each time, so
                                // maps already added to the list are not touched by the next
                                // assignment.
                                hashMap = new HashMap<>();
                                hashMap.put("email_address", emailID);
                                hashMap.put("Emailid_type", typeKey);
                                hashMap.put("primary", true);//by default make it as primary contact
                                hashMap.put("invalid", false);
                                hashMap.put("unsubscribed", false);
                                arrContactEmailid.add(hashMap);
                            } else {
                                checkDuplicate =checkDuplicate( arrContactEmailid,"email_address",emailID,"");
                                // A non-first email is added only when no earlier entry has the
                                // same text, and it is never primary.
                                if (!checkDuplicate.contains(true)) {
                                    hashMap = new HashMap<>();
                                    hashMap.put("email_address", emailID);
                                    hashMap.put("Emailid_type", typeKey);
                                    hashMap.put("primary", false);//first one set is as primary
                                    hashMap.put("invalid", false);
                                    hashMap.put("unsubscribed", false);
                                    arrContactEmailid.add(hashMap);
                                }
                            }
                        }
                    }
                    cursor1.close();
                }
            }
            cursor.close();
        }
        // Returns an empty list when the URI has no row or the contact has no email rows.
        return arrContactEmailid;
    }

    //This function retrieves phone numbers of the phone contact
    public static ArrayList<HashMap<String, Object>> retrieveContactNumberWork(Context context, Uri uriObj) {
        // Same URI-to-id lookup as the other read methods, followed by a query over the contact's
        // Phone rows.
        uriContact=uriObj;
        ArrayList<HashMap<String, Object>> arrContactNumber = new ArrayList<>();
        final String[] PROJECTION = new String[]{ContactsContract.Contacts._ID};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = context.getContentResolver().query(uriContact, PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // The contact id is concatenated into the selection, and every Phone row for that
                // contact is walked.
                Cursor cur1 = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                        null, null);
                if (cur1 != null) {
                    // typeKey is set for every row in the same way as in
                    // retrieveContactEmail. Rows with an unlisted type get "".
                    String typeKey="";
                    while (cur1.moveToNext()) {
                        String phoneNo = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        Integer type = cur1.getInt(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        // The leading "+" is recorded here because the digit filter below removes
                        // it along with every other non-digit.
                        Boolean isNumStartWithPlus=false;
                        if (!phoneNo.isEmpty() && phoneNo.startsWith("+")) {
                        isNumStartWithPlus=true;
                        }
                        // Mirrors the email labels with the Phone constants; any other type,
                        // including custom, gets "".
                        switch (type) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                typeKey = "TYPE_HOME";
                                break;

                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                typeKey = "TYPE_WORK";
                                break;

                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                typeKey = "TYPE_MOBILE";
                                break;

                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                typeKey = "TYPE_OTHER";
                                break;

                            default:
                                typeKey = "";
                                break;

                        }

                        //Remove characters except numbers
                        String numberFilter = phoneNo.replaceAll("\\D","");

                        // A row is skipped only when it has no digits and no label.
                        if (numberFilter.isEmpty() && typeKey.isEmpty() ) {
                            // Skips rows whose number has no digits and whose type has no label.
                            continue;
                        } else {
                            // The first kept number gets its "+" back and is stored whole as
                            // primary; e.g. "+1 (555) 010-9999" is stored as "+15550109999".
                            if (arrContactNumber.size() == 0) {
                                hashMap = new HashMap<>();
                                if(isNumStartWithPlus){
                                    numberFilter="+"+numberFilter;  }
                                hashMap.put("phone_number", numberFilter);
                                hashMap.put("phone_type", typeKey);
                                hashMap.put("primary", true);
                                hashMap.put("invalid", false);
                                hashMap.put("unsubscribed", false);
                                arrContactNumber.add(hashMap);
                            }else {
                                // The "+" is restored before the exact check so the search text
                                // has the same form as a stored first entry.
                                if(isNumStartWithPlus){
                                    numberFilter="+"+numberFilter;  }
                                // First pass: exact match of the cleaned number against every
                                // stored phone_number.
                                checkDuplicate = checkDuplicate(arrContactNumber, "phone_number", numberFilter, "");
                                if (!checkDuplicate.contains(true)) {
                                    // Numbers of 10 or more characters, counting "+", are cut to
                                    // their last 10 characters and compared with the last 10 of
                                    // each stored number. Example: "+15550109999" becomes
                                    // "5550109999", which matches a stored "+15550109999" or
                                    // "5550109999", so the row is dropped.
                                    if(numberFilter.length()>=10) {
                                        String newNumberFilter = numberFilter.substring(numberFilter.length() - 10);
                                        checkDuplicate = checkDuplicate(arrContactNumber, "phone_number", newNumberFilter, "ForNumber10digit");

                                        if (!checkDuplicate.contains(true)) {
                                            hashMap = new HashMap<>();
                                            // A kept non-first number is stored as its last 10
                                            // characters, so any leading country digits and "+"
                                            // are not kept.
                                            hashMap.put("phone_number", newNumberFilter);
                                            hashMap.put("phone_type", typeKey);
                                            hashMap.put("primary", false);//first one set is as primary
                                            hashMap.put("invalid", false);
                                            hashMap.put("unsubscribed", false);
                                            arrContactNumber.add(hashMap);
                                        }
                                    }
                                    else { //if length is less than 10 then too add number
                                        // Numbers under 10 characters skip the suffix check and
                                        // are added after passing only the exact match.
                                        hashMap = new HashMap<>();
                                        hashMap.put("phone_number", numberFilter);
                                        hashMap.put("phone_type", typeKey);
                                        hashMap.put("primary", false);//first one set is as primary
                                        hashMap.put("invalid", false);
                                        hashMap.put("unsubscribed", false);
                                        arrContactNumber.add(hashMap);
                                    }
                                }
                            }
                        }
                    }
                    // The phone cursor is closed after all rows are walked.
                    cur1.close();
                }
            }
            cursor.close();
        }
        // Returns an empty list when the URI has no row or the contact has no phone rows.
        return arrContactNumber;
    }

//This function marks, for each entry, whether its field value equals the given text
//(comparing only the last 10 digits when isForNumber10d is "ForNumber10digit")
    private static ArrayList<Boolean> checkDuplicate(ArrayList<HashMap<String, Object>> contactDataArr,String fieldName,String Text,String isForNumber10d){
        // A null search text becomes "", so it matches entries whose field is absent or "".
        if(Text==null) Text="";
        ArrayList<Boolean>checkDuplicate=new ArrayList<>();
        for (int i=0;i<contactDataArr.size();i++){
            HashMap<String, Object> hashMap=contactDataArr.get(i);
            String existingText;
            // A missing key compares as ""; a present key is read through String.valueOf, so a
            // null value becomes the text "null".
            if(hashMap.containsKey(fieldName))
                existingText=String.valueOf(hashMap.get(fieldName));
            else
                existingText="";

            // In "ForNumber10digit" mode the stored value is cut to its last 10 characters before
            // the comparison.
            if(isForNumber10d.equals("ForNumber10digit") ) {
                if(existingText!=null) {
                    try {
                        // Stored text shorter than 10 characters gives a negative start index and
                        // throws; the exception is printed and the full stored text is compared,
                        // e.g. stored "12345" against "5550109999" gives false.
                        existingText = existingText.substring(existingText.length() - 10);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            //If existingText is null, then assign empty String
            if(existingText==null) existingText="";
            // Plain equals, so the comparison is exact and case-sensitive.
            if (existingText.equals(Text)) {
                checkDuplicate.add(true);
            } else {
                checkDuplicate.add(false);
            }
        }
        return checkDuplicate;
    }


    //This function retrieves the display name of the phone contact
    public static String retrieveContactFullName(Context context,Uri uriObj) {
        // Unlike the other read methods, this queries the contact URI directly with all columns
        // and reads DISPLAY_NAME from the first row.
        String name=null;
        uriContact=uriObj;

        Cursor cursor = context.getContentResolver().query(uriContact, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            cursor.close();
        }
        // A null or literal "null" name becomes "", so the result is never null.
        if(name==null || name.equals("null") ) name="";
        return name;
    }

    /**
     * Builds one batch. Operation 0 inserts the raw contact, and each later insert uses
     * withValueBackReference(..., 0) to take that operation's new row id. The raw contact insert
     * must therefore stay first in the list.
     */
    public static void createContact(Context context,String full_name, String company, String designation,
                                     ArrayList<HashMap<String, Object>> arrContactAddress,ArrayList<HashMap<String, Object>> arrContactNumber,
                                     ArrayList<HashMap<String, Object>> arrContactEmailid){

        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // This must stay at index 0 because every back reference below points to it.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, AccountType)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, AccountName)
                .build());


        // The name row is added only for a non-null name; an empty string is still inserted.
        if(full_name!=null) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, full_name)
                    .build());
        }
        HashMap<String, Object> hashMap;
        //add number
        int phoneNumberSize=arrContactNumber.size();

        // Adds one Phone row per map. A primary entry is written as TYPE_MOBILE and every other
        // entry as TYPE_OTHER; the map's phone_type value is not read here.
        if(phoneNumberSize>0) {
            String phone, key;
            Boolean primary;
            int mobileType = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
            for (int i = 0; i < phoneNumberSize; i++) {
                hashMap = arrContactNumber.get(i);
                key = "phone_number";
                phone =String.valueOf(hashMap.get(key));
                key="primary";
                // "primary" must hold a Boolean or be absent; an absent or null value counts as
                // not primary.
                primary = (Boolean) hashMap.get(key);
                if (primary != null && primary.booleanValue()) {
                    mobileType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                }else //for other than primary,.. make its setting as others
                    mobileType=ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;

                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, mobileType)
                        .build());
            }
        }
        //add Email address
        int emailSize=arrContactEmailid.size();
        // Adds one Email row per map. A primary entry is written with Email.TYPE_MOBILE and the
        // rest with TYPE_OTHER; Emailid_type is not read.
        if(emailSize>0) {
            String key, email;
            Boolean primary;
            int type = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
            for (int i = 0; i < emailSize; i++) {
                hashMap = arrContactEmailid.get(i);

                key = "email_address";
                email = String.valueOf(hashMap.get(key));

                key = "primary";
                // As with phones, an absent or null "primary" counts as not primary.
                primary = (Boolean) hashMap.get(key);
                if (primary!= null && primary.booleanValue()) {
                    type = ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
                }else //for other than primary,.. make its setting as others
                    type=ContactsContract.CommonDataKinds.Email.TYPE_OTHER;

                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type)
                        .build()); }
        }

        //add Company Details
        if(!company.equals("") || !designation.equals("")) {
            // One Organization row carries both COMPANY and TITLE with TYPE_WORK. It is added when
            // either value is non-empty, and both arguments must be non-null for this test.
            operations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.RawContacts.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, designation)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }
        //add Contact Address
        int addrSize=arrContactAddress.size();
        // Adds one StructuredPostal row per map; any missing key among street, city, country,
        // postal_code and state is written as "".
        if(addrSize>0) {
            String street=null,city=null,country=null,postal_code=null,state=null;
            int type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
            for (int i = 0; i < addrSize; i++) {
                hashMap = arrContactAddress.get(i);
                if(hashMap.containsKey("street") )
                    street=String.valueOf(hashMap.get("street"));
                else
                    street="";

                if(hashMap.containsKey("city") )
                    city=String.valueOf(hashMap.get("city"));
                else
                    city="";
                if(hashMap.containsKey("country") )
                    country=String.valueOf(hashMap.get("country"));
                else
                    country="";

                if(hashMap.containsKey("postal_code") )
                    postal_code=String.valueOf(hashMap.get("postal_code"));
                else
                    postal_code="";

                if(hashMap.containsKey("state") )
                    state=String.valueOf(hashMap.get("state"));
                else
                    state="";

                String substrHashkey="type";
                // The type text is matched case-insensitively: "home" gives TYPE_HOME, "work" or
                // "office" gives TYPE_WORK, and "custom" gives TYPE_CUSTOM. Anything else,
                // including "Other", numeric codes or a missing key read as "null", gives
                // TYPE_OTHER; for example "Office" from retrieveContactAddress maps to TYPE_WORK.
                String typeValue=String.valueOf(hashMap.get(substrHashkey));

                if(typeValue.equalsIgnoreCase("home"))
                    type=ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
                else if(typeValue.equalsIgnoreCase("work") || typeValue.equalsIgnoreCase("office"))
                    type=ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
                else if(typeValue.equalsIgnoreCase("custom"))
                    type=ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM;
                else
                    type=ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;

                // formatted_address is not written; only the separate street, city, country,
                // postcode and region fields are inserted.
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, street)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postal_code)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, type)
                        .build());}
        }
        //create contact in phone book
        try {
            ContentResolver contentResolver=context.getContentResolver();
            // All operations go to the provider in a single applyBatch call under
            // ContactsContract.AUTHORITY.
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            // The success message is shown only if applyBatch returned without throwing.
            ToastMsgCustom.ShowSuccessMsg(context,"Contact is successfully added to Phonebook");
            }
        catch (Exception e){
            e.printStackTrace();
            // Any exception is printed and its message is shown through the same message helper,
            // prefixed with "Exception: "; nothing is rethrown to the caller.
            ToastMsgCustom.ShowSuccessMsg(context,"Exception: "+e.getMessage());
                }

    }


    /**
     * Returns a single email address for the contact. It tries the type codes in the order 2, 1,
     * 2, 3, 0 and stops at the first query that gives a non-empty address.
     */
    public static String retrieveOutmailsEmail(Context context, Uri uriObj) {

        String email = null;
        Cursor cursor;
        uriContact=uriObj;
        // Cleared before the lookup so an id from an earlier call is not reused.
        contactID="";

        // Asks the contact URI only for its raw "_id" column.
        Cursor cursor1 = context.getContentResolver().query(uriContact, new String[]{"_id"}, null, null, null);
        // If the URI returns no row, contactID stays empty, and the email queries below find
        // nothing.
        if (cursor1 != null) {
                // On a fresh cursor moveToNext lands on the first row, the same as moveToFirst.
                if (cursor1.moveToNext()) {
                    contactID = cursor1.getString(cursor1.getColumnIndex("_id")); // id is stored in contactID variable
                }
                    cursor1.close();
        }

        // contactID is bound as a selection argument, not concatenated as in the list methods.
        cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
        "contact_id = ? AND data2 = 2", new String[]{contactID}, null); // data2 = 2 is TYPE_WORK

        if (cursor != null) {
            // Only the first matching row's address is taken.
            if (cursor.moveToNext()) {
                email = cursor.getString(cursor.getColumnIndex("data1")); // data1 holds the email address

            }
            cursor.close();
        }
        // Each fallback step runs only while the address is still null or "".
        if(email==null || email.equals("") ) {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    "contact_id = ? AND data2 = 1", new String[]{contactID}, null); // data2 = 1 is TYPE_HOME

            if (cursor != null) {
                if (cursor.moveToNext()) {
                        email = cursor.getString(cursor.getColumnIndex("data1")); // data1 holds the email address

                }
                cursor.close();
            }

            if(email==null || email.equals("") ) {
                cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        "contact_id = ? AND data2 = 2", new String[]{contactID}, null); // data2 = 2 is TYPE_WORK

                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        email = cursor.getString(cursor.getColumnIndex("data1")); // data1 holds the email address

                    }
                    cursor.close();
                }

                if(email==null || email.equals("") ) {
                    cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            "contact_id = ? AND data2 = 3", new String[]{contactID}, null); // data2 = 3 is TYPE_OTHER

                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            email = cursor.getString(cursor.getColumnIndex("data1")); // data1 holds the email address

                        }
                        cursor.close();
                    }
                    if(email==null || email.equals("") ) {
                        cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                "contact_id = ? AND data2 = 0", new String[]{contactID}, null); // data2 = 0 is TYPE_CUSTOM

                        if (cursor != null) {
                            if (cursor.moveToNext()) {
                                email = cursor.getString(cursor.getColumnIndex("data1")); // data1 holds the email address

                            }
                            cursor.close();
                        }
                    }
                }
            }
        }
        // Null or the literal text "null" becomes "", so callers always get a non-null string.
        if(email==null || email.equals("null") ) email="";
        return email;
    }

}
