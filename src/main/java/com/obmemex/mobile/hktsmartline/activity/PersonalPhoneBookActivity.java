package com.obmemex.mobile.hktsmartline.activity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The personal phonebook picker of the dial pad: the group common phonebook screen over the XSI
 * personal directory, with the same result (RESULT_OK and CONTACT_RESULT_NUMBER). It keeps its
 * entries in files of its own (PersonalGroupCommonPhoneBook*.xml), not in the group common book's.
 */
public class PersonalPhoneBookActivity extends GroupCommonPhoneBookActivity {
    public PersonalPhoneBookActivity() {
        directory = "personal";
    }

    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return super.openFileInput("Personal" + name);
    }

    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        return super.openFileOutput("Personal" + name, mode);
    }

    @Override
    public boolean deleteFile(String name) {
        return super.deleteFile("Personal" + name);
    }
}
