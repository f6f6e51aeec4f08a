/*
 * Holds an eFax account profile as raw text fields that are filled one piece at a time and read
 * back through the getters. Every setter appends its argument to any text already stored instead
 * of replacing it, so a value delivered in several chunks comes out joined, while filling the same
 * instance a second time doubles each value. Nothing is parsed or checked, so flags, limits and
 * lists stay exactly the strings given. When Constants.release is false, each setter also writes
 * the joined value to the debug log under the tag "On-the-go".
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Every field starts null and stays null until its setter runs, so a getter called before then
 * returns null, and callers must allow for that.
 */
public class EfaxProfile extends CommonXmlResult {
    /**
     * Account identity values (common name, surname, mail, manager, user id), each kept exactly as
     * the setters joined it.
     */
    private String commonName;
    private String surname;
    private String mail;
    private String manager;
    private String userid;
    /**
     * Permission flags kept as plain text; the class never converts them to booleans, so callers
     * compare the strings themselves.
     */
    private String allowToAcceptIncomingCallWithPhoneNumberNotAvailable;
    private String allowToAcceptLongDistanceCall;
    private String allowToAddBlackWhite;
    private String allowToBeCentralized;
    private String allowToSendFax;
    private String allowToSetAutoDelete;
    private String allowToSetAutoForward;
    /**
     * The auto-delete setting and the two forward lists are one string each, and no splitting into
     * separate addresses happens here.
     */
    private String autoDelete;
    private String autoForwardEmailList;
    private String cloudForwardEmailList;
    private String companyDn;
    private String faxNumber;
    private String faxPlan;
    private String featureCodes;
    private String hardCopyRequire;
    private String havePhysicalFaxMachine;

    /**
     * Limits stay strings, so a caller wanting a number must parse them and also handle a null
     * from a field that was never set.
     */
    private String numOfDecentralizedDestinationLimit;
    private String numOfForwardingEmailLimit;
    private String preferredLanguage;
    private String status;
    /**
     * The emailbox fields are set and read separately from the account fields above even where
     * names match; for example, emailboxMail and mail never share a value.
     */
    private String emailboxCommonName;
    private String emailboxSurname;
    private String emailboxMail;
    private String emailboxManager;
    private String emailboxUserid;
    /**
     * Held in memory as plain text like every other field; its setter is the only one whose log
     * line carries no value.
     */
    private String emailboxPassword;
    private String emailboxServer;
    private String emailboxServiceDn;



    /**
     * Returns everything appended so far, or null if setCommonName was never called.
     */
    public String getCommonName() {
        return commonName;
    }
    /**
     * Appends rather than replaces: setCommonName("Ab") then setCommonName("cd") leaves "Abcd".
     * The first call finds the field null and simply stores the argument.
     */
    public void setCommonName(String commonName) {
        if(this.commonName != null){
            this.commonName += commonName;
        }else{
            this.commonName = commonName;
        }
        // Logs only in non-release builds, and it logs the whole joined value, not just the piece
        // passed in this call.
        if(!Constants.release)Log.d("On-the-go","-------------commonName-----------"+this.commonName.toString());
    }

    public String getSurname() {
        return surname;
    }
    /**
     * Uses the same append rule as setCommonName, and no method clears the field, so starting over
     * needs a fresh instance.
     */
    public void setSurname(String surname) {
        if(this.surname != null){
            this.surname += surname;
        }else{
            this.surname = surname;
        }
        if(!Constants.release)Log.d("On-the-go","-------------surname----------"+this.surname.toString());
    }

    public String getMail() {
        return mail;
    }
    public void setMail(String mail) {
        if(this.mail != null){
            this.mail += mail;
        }else{
            this.mail = mail;
        }
        if(!Constants.release)Log.d("On-the-go","-------------mail---------"+this.mail.toString());
    }

    public String getManager() {
        return manager;
    }
    /**
     * Joins onto any manager text already held; no separator is added between pieces.
     */
    public void setManager(String manager) {
        if(this.manager != null){
            this.manager += manager;
        }else{
            this.manager = manager;
        }
        if(!Constants.release)Log.d("On-the-go","-------------manager----------"+this.manager.toString());
    }

    public String getUserid() {
        return userid;
    }
    /**
     * A user id fed in pieces, such as "u1" then "23", reads back as "u123".
     */
    public void setUserid(String userid) {
        if(this.userid != null){
            this.userid += userid;
        }else{
            this.userid = userid;
        }
        if(!Constants.release)Log.d("On-the-go","-------------userid----------"+this.userid.toString());
    }

    public String getAllowToAcceptIncomingCallWithPhoneNumberNotAvailable() {
        return allowToAcceptIncomingCallWithPhoneNumberNotAvailable;
    }
    /**
     * The flag text is joined with any earlier text, so "true" set twice reads "truetrue", which
     * no longer equals a single flag value.
     */
    public void setAllowToAcceptIncomingCallWithPhoneNumberNotAvailable(String allowToAcceptIncomingCallWithPhoneNumberNotAvailable) {
        if(this.allowToAcceptIncomingCallWithPhoneNumberNotAvailable != null){
            this.allowToAcceptIncomingCallWithPhoneNumberNotAvailable += allowToAcceptIncomingCallWithPhoneNumberNotAvailable;
        }else{
            this.allowToAcceptIncomingCallWithPhoneNumberNotAvailable = allowToAcceptIncomingCallWithPhoneNumberNotAvailable;
        }
        if(!Constants.release)Log.d("On-the-go","-------------allowToAcceptIncomingCallWithPhoneNumberNotAvailable----------"+this.allowToAcceptIncomingCallWithPhoneNumberNotAvailable.toString());
    }

    public String getAllowToAcceptLongDistanceCall() {
        return allowToAcceptLongDistanceCall;
    }
    /**
     * Stores the flag without validation; any string, including an empty one, is accepted and
     * appended.
     */
    public void setAllowToAcceptLongDistanceCall(String allowToAcceptLongDistanceCall) {
        if(this.allowToAcceptLongDistanceCall != null){
            this.allowToAcceptLongDistanceCall += allowToAcceptLongDistanceCall;
        }else{
            this.allowToAcceptLongDistanceCall = allowToAcceptLongDistanceCall;
        }
        if(!Constants.release)Log.d("On-the-go","-------------allowToAcceptLongDistanceCall----------"+this.allowToAcceptLongDistanceCall.toString());
    }

    public String getAllowToAddBlackWhite() {
        return allowToAddBlackWhite;
    }
    /**
     * Follows the same append-and-log pattern; the stored text is whatever the pieces concatenate
     * to.
     */
    public void setAllowToAddBlackWhite(String allowToAddBlackWhite) {
        if(this.allowToAddBlackWhite != null){
            this.allowToAddBlackWhite += allowToAddBlackWhite;
        }else{
            this.allowToAddBlackWhite = allowToAddBlackWhite;
        }
        if(!Constants.release)Log.d("On-the-go","-------------allowToAddBlackWhite-----------"+this.allowToAddBlackWhite.toString());
    }

    public String getAllowToBeCentralized() {
        return allowToBeCentralized;
    }
    /**
     * Joins the new text onto the old; the log line prints the joined flag text.
     */
    public void setAllowToBeCentralized(String allowToBeCentralized) {
        if(this.allowToBeCentralized != null){
            this.allowToBeCentralized += allowToBeCentralized;
        }else{
            this.allowToBeCentralized = allowToBeCentralized;
        }
        if(!Constants.release)Log.d("On-the-go","-------------allowToBeCentralized--------"+this.allowToBeCentralized);
    }

    public String getAllowToSendFax() {
        return allowToSendFax;
    }
    /**
     * Once one call has stored text, every later call extends it, so this flag must be set by one
     * logical value per instance.
     */
    public void setAllowToSendFax(String allowToSendFax) {
        if(this.allowToSendFax != null){
            this.allowToSendFax += allowToSendFax;
        }else{
            this.allowToSendFax = allowToSendFax;
        }
        if(!Constants.release)Log.d("On-the-go","-------------allowToSendFax----------"+this.allowToSendFax);
    }

    public String getAllowToSetAutoDelete() {
        return allowToSetAutoDelete;
    }
    /**
     * Appends like the other permission setters; the class never reads this flag back to guard
     * setAutoDelete.
     */
    public void setAllowToSetAutoDelete(String allowToSetAutoDelete) {
        if(this.allowToSetAutoDelete != null){
            this.allowToSetAutoDelete += allowToSetAutoDelete;
        }else{
            this.allowToSetAutoDelete = allowToSetAutoDelete;
        }
        if(!Constants.release)Log.d("On-the-go","-------------allowToSetAutoDelete---------"+this.allowToSetAutoDelete);
    }

    public String getAllowToSetAutoForward() {
        return allowToSetAutoForward;
    }
    /**
     * Appends like the other permission setters; the class never reads this flag back to guard
     * setAutoForwardEmailList.
     */
    public void setAllowToSetAutoForward(String allowToSetAutoForward) {
        if(this.allowToSetAutoForward != null){
            this.allowToSetAutoForward += allowToSetAutoForward;
        }else{
            this.allowToSetAutoForward = allowToSetAutoForward;
        }
        if(!Constants.release)Log.d("On-the-go","-------------allowToSetAutoForward----------"+this.allowToSetAutoForward);
    }

    public String getAutoDelete() {
        return autoDelete;
    }
    /**
     * Appends to the stored setting, so "3" followed by "0" gives "30".
     */
    public void setAutoDelete(String autoDelete) {
        if(this.autoDelete != null){
            this.autoDelete += autoDelete;
        }else{
            this.autoDelete = autoDelete;
        }
        if(!Constants.release)Log.d("On-the-go","-------------autoDelete----------"+this.autoDelete);
    }

    /**
     * Returns the single joined string, not a list of addresses.
     */
    public String getAutoForwardEmailList() {
        return autoForwardEmailList;
    }
    /**
     * The parameter is named emailList but lands in autoForwardEmailList; pieces are joined with
     * no separator added, so any separator must already be inside the text.
     */
    public void setAutoForwardEmailList(String emailList) {
        if(this.autoForwardEmailList != null){
            this.autoForwardEmailList += emailList;
        }else{
            this.autoForwardEmailList = emailList;
        }
        if(!Constants.release)Log.d("On-the-go","-------------autoForwardEmailList----------"+this.autoForwardEmailList);
    }

    public String getCloudForwardEmailList() {
        return cloudForwardEmailList;
    }
    public void setCloudForwardEmailList(String cloudForwardEmailList) {
        if(this.cloudForwardEmailList != null){
            this.cloudForwardEmailList += cloudForwardEmailList;
        }else{
            this.cloudForwardEmailList = cloudForwardEmailList;
        }
        if(!Constants.release)Log.d("On-the-go","-------------cloudForwardEmailList----------"+this.cloudForwardEmailList);
    }

    public String getCompanyDn() {
        return companyDn;
    }
    /**
     * Appends to the stored company DN text without checking its form.
     */
    public void setCompanyDn(String companyDn) {
        if(this.companyDn != null){
            this.companyDn += companyDn;
        }else{
            this.companyDn = companyDn;
        }
        if(!Constants.release)Log.d("On-the-go","-------------companyDn----------"+this.companyDn);
    }

    /**
     * Returns the joined fax number text, or null when setFaxNumber never ran.
     */
    public String getFaxNumber() {
        return faxNumber;
    }
    /**
     * Builds the number from its pieces: "2345" then "6789" reads back as "23456789".
     */
    public void setFaxNumber(String faxNumber) {
        if(this.faxNumber != null){
            this.faxNumber += faxNumber;
        }else{
            this.faxNumber = faxNumber;
        }
        if(!Constants.release)Log.d("On-the-go","-------------faxNumber-----------"+this.faxNumber.toString());
    }

    public String getFaxPlan() {
        return faxPlan;
    }
    /**
     * Appends the plan text; the value is not compared against any known set of plans here.
     */
    public void setFaxPlan(String faxPlan) {
        if(this.faxPlan != null){
            this.faxPlan += faxPlan;
        }else{
            this.faxPlan = faxPlan;
        }
        if(!Constants.release)Log.d("On-the-go","-------------faxPlan----------"+this.faxPlan);
    }

    public String getHardCopyRequire() {
        return hardCopyRequire;
    }
    /**
     * Stores this flag as text using the same append rule as the other flags.
     */
    public void setHardCopyRequire(String hardCopyRequire) {
        if(this.hardCopyRequire != null){
            this.hardCopyRequire += hardCopyRequire;
        }else{
            this.hardCopyRequire = hardCopyRequire;
        }
        if(!Constants.release)Log.d("On-the-go","-------------hardCopyRequire-----------"+this.hardCopyRequire.toString());
    }

    public String getHavePhysicalFaxMachine() {
        return havePhysicalFaxMachine;
    }
    /**
     * Stores this flag as text using the same append rule as the other flags.
     */
    public void setHavePhysicalFaxMachine(String havePhysicalFaxMachine) {
        if(this.havePhysicalFaxMachine != null){
            this.havePhysicalFaxMachine += havePhysicalFaxMachine;
        }else{
            this.havePhysicalFaxMachine = havePhysicalFaxMachine;
        }
        if(!Constants.release)Log.d("On-the-go","-------------havePhysicalFaxMachine----------"+this.havePhysicalFaxMachine);
    }

    public String getNumOfDecentralizedDestinationLimit() {
        return numOfDecentralizedDestinationLimit;
    }
    /**
     * A limit sent as "1" and then "0" becomes "10", so every piece passed to one instance must
     * belong to the same value.
     */
    public void setNumOfDecentralizedDestinationLimit(String numOfDecentralizedDestinationLimit) {
        if(this.numOfDecentralizedDestinationLimit != null){
            this.numOfDecentralizedDestinationLimit += numOfDecentralizedDestinationLimit;
        }else{
            this.numOfDecentralizedDestinationLimit = numOfDecentralizedDestinationLimit;
        }
        if(!Constants.release)Log.d("On-the-go","-------------numOfDecentralizedDestinationLimit----------"+this.numOfDecentralizedDestinationLimit);
    }

    public String getNumOfForwardingEmailLimit() {
        return numOfForwardingEmailLimit;
    }
    /**
     * Works the same way as the destination limit: pieces are concatenated and parsing is left to
     * the caller.
     */
    public void setNumOfForwardingEmailLimit(String numOfForwardingEmailLimit) {
        if(this.numOfForwardingEmailLimit != null){
            this.numOfForwardingEmailLimit += numOfForwardingEmailLimit;
        }else{
            this.numOfForwardingEmailLimit = numOfForwardingEmailLimit;
        }
        if(!Constants.release)Log.d("On-the-go","-------------numOfForwardingEmailLimit---------"+this.numOfForwardingEmailLimit);
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }
    /**
     * Appends the language text, so two separate values such as "en" and "zh" would read "enzh".
     */
    public void setPreferredLanguage(String preferredLanguage) {
        if(this.preferredLanguage != null){
            this.preferredLanguage += preferredLanguage;
        }else{
            this.preferredLanguage = preferredLanguage;
        }
        if(!Constants.release)Log.d("On-the-go","-------------preferredLanguage----------"+this.preferredLanguage);
    }

    public String getStatus() {
        return status;
    }
    /**
     * Appends to the stored status; the class attaches no meaning to particular status strings.
     */
    public void setStatus(String status) {
        if(this.status != null){
            this.status += status;
        }else{
            this.status = status;
        }
        if(!Constants.release)Log.d("On-the-go","-------------status----------"+this.status);
    }

    public String getEmailboxCommonName() {
        return emailboxCommonName;
    }
    /**
     * Feeds the mailbox common name, kept apart from commonName even though its setter behaves the
     * same way.
     */
    public void setEmailboxCommonName(String emailboxCommonName) {
        if(this.emailboxCommonName != null){
            this.emailboxCommonName += emailboxCommonName;
        }else{
            this.emailboxCommonName = emailboxCommonName;
        }
        if(!Constants.release)Log.d("On-the-go","-------------emailboxCommonName-----------"+this.emailboxCommonName.toString());
    }

    public String getEmailboxSurname() {
        return emailboxSurname;
    }
    /**
     * Appends onto any stored mailbox surname, following the same rule as setSurname.
     */
    public void setEmailboxSurname(String emailboxSurname) {
        if(this.emailboxSurname != null){
            this.emailboxSurname += emailboxSurname;
        }else{
            this.emailboxSurname = emailboxSurname;
        }
        if(!Constants.release)Log.d("On-the-go","-------------emailboxSurname----------"+this.emailboxSurname.toString());
    }

    public String getEmailboxMail() {
        return emailboxMail;
    }
    /**
     * Joins the mailbox address from its pieces, in the same way setMail does for the account
     * address.
     */
    public void setEmailboxMail(String emailboxMail) {
        if(this.emailboxMail != null){
            this.emailboxMail += emailboxMail;
        }else{
            this.emailboxMail = emailboxMail;
        }
        if(!Constants.release)Log.d("On-the-go","-------------emailboxMail---------"+this.emailboxMail.toString());
    }

    public String getEmailboxManager() {
        return emailboxManager;
    }
    /**
     * Appends the mailbox manager text and logs the joined result outside release builds.
     */
    public void setEmailboxManager(String emailboxManager) {
        if(this.emailboxManager != null){
            this.emailboxManager += emailboxManager;
        }else{
            this.emailboxManager = emailboxManager;
        }
        if(!Constants.release)Log.d("On-the-go","-------------emailboxManager----------"+this.emailboxManager.toString());
    }

    public String getEmailboxUserid() {
        return emailboxUserid;
    }
    /**
     * Appends the mailbox user id; pieces "m" and "42" read back as "m42".
     */
    public void setEmailboxUserid(String emailboxUserid) {
        if(this.emailboxUserid != null){
            this.emailboxUserid += emailboxUserid;
        }else{
            this.emailboxUserid = emailboxUserid;
        }
        if(!Constants.release)Log.d("On-the-go","-------------emailboxUserid----------"+this.emailboxUserid.toString());
    }

    public String getEmailboxPassword() {
        return emailboxPassword;
    }
    /**
     * Appends like the other setters, but the log line prints only a fixed label, so the password
     * text never reaches the debug log.
     */
    public void setEmailboxPassword(String emailboxPassword) {
        if(this.emailboxPassword != null){
            this.emailboxPassword += emailboxPassword;
        }else{
            this.emailboxPassword = emailboxPassword;
        }
        if(!Constants.release)Log.d("On-the-go","-------------emailboxPassword----------");
    }

    public String getEmailboxServer() {
        return emailboxServer;
    }
    /**
     * Appends to the stored server text; no host or port is split out.
     */
    public void setEmailboxServer(String emailboxServer) {
        if(this.emailboxServer != null){
            this.emailboxServer += emailboxServer;
        }else{
            this.emailboxServer = emailboxServer;
        }
        if(!Constants.release)Log.d("On-the-go","-------------emailboxServer----------"+this.emailboxServer);
    }

    public String getEmailboxServiceDn() {
        return emailboxServiceDn;
    }
    /**
     * Appends the mailbox service DN text in the same way as setCompanyDn.
     */
    public void setEmailboxServiceDn(String emailboxServiceDn) {
        if(this.emailboxServiceDn != null){
            this.emailboxServiceDn += emailboxServiceDn;
        }else{
            this.emailboxServiceDn = emailboxServiceDn;
        }
        if(!Constants.release)Log.d("On-the-go","-------------emailboxServiceDn----------"+this.emailboxServiceDn);
    }

    public String getFeatureCodes() {
        return featureCodes;
    }
    /**
     * Joins the feature code text as given; the string is not split into separate codes here.
     */
    public void setFeatureCodes(String featureCodes) {
        if(this.featureCodes != null){
            this.featureCodes += featureCodes;
        }else{
            this.featureCodes = featureCodes;
        }
        if(!Constants.release)Log.d("On-the-go","-------------*featureCodes-----------"+this.featureCodes.toString());
    }
}
