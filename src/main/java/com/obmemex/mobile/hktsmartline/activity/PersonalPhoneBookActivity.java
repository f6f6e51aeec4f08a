package com.obmemex.mobile.hktsmartline.activity;

/**
 * The personal phonebook picker of the dial pad: the group common phonebook screen over the XSI
 * personal directory, with the same result (RESULT_OK and CONTACT_RESULT_NUMBER).
 */
public class PersonalPhoneBookActivity extends GroupCommonPhoneBookActivity {
    public PersonalPhoneBookActivity() {
        directory = "personal";
    }
}
