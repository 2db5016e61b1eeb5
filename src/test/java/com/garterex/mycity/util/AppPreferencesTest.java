package com.garterex.mycity.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garterex.mycity.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addressTypedOnOneScreenPrefillsTheOthers() {
        // BuyNowDialog saves the shipping address; BuyNowDialog and CartFragment prefill from it
        AppPreferences.setShippingAddress(context, "12 Park Road");
        assertEquals("12 Park Road", AppPreferences.getUserAddress(context));
        assertEquals("12 Park Road", AppPreferences.getAddress(context));
        // CartFragment and RegistrationFragment save it back
        AppPreferences.setAddress(context, "7 Lake View");
        assertEquals("7 Lake View", AppPreferences.getUserAddress(context));
    }

    @Test
    public void oneTimeCodeSentIsTheRegistrationPassword() {
        AppPreferences.setRandomInt(context, 48213);
        assertEquals("48213", AppPreferences.getPassword(context));
    }

    @Test
    public void nameSavedAtRegistrationIsReadByEveryScreen() {
        AppPreferences.setUserDetails(context, "firstName=Asha&lastName=Rao&prefix=Ms");
        assertEquals("firstName=Asha&lastName=Rao&prefix=Ms", AppPreferences.getRegisteredUserInfo(context));
        assertEquals("firstName=Asha&lastName=Rao&prefix=Ms", AppPreferences.getPersonalInfo(context));
        assertEquals("firstName=Asha&lastName=Rao&prefix=Ms", AppPreferences.getUserInfo(context));
        assertEquals("firstName=Asha&lastName=Rao&prefix=Ms", AppPreferences.getNameParams(context));
        assertEquals("Asha Rao", AppPreferences.getName(context));
        AppPreferences.setPersonalInfo(context, "firstName=Ravi&lastName=Iyer&prefix=Mr");
        assertEquals("firstName=Ravi&lastName=Iyer&prefix=Mr", AppPreferences.getRegisteredUserInfo(context));
    }

    @Test
    public void cityInfoAndListsSavedUnderOneNameAreReadUnderTheOther() {
        AppPreferences.setStateCityInfo(context, "stateId=4&cityId=12");
        assertEquals("stateId=4&cityId=12", AppPreferences.getCityStateInfo(context));
        assertEquals("stateId=4&cityId=12", AppPreferences.getCityInfo(context));
        assertEquals("stateId=4&cityId=12", UserUtils.getCityId(context));
        AppPreferences.setCityStateInfo(context, "stateId=5&cityId=31");
        assertEquals("stateId=5&cityId=31", AppPreferences.getStateCityInfo(context));

        AppPreferences.setCountryListJson(context, "[{\"countryid\":\"1\"}]");
        assertEquals("[{\"countryid\":\"1\"}]", AppPreferences.getCountryJson(context));
        AppPreferences.setStateJson(context, "[{\"stateid\":\"4\"}]");
        assertEquals("[{\"stateid\":\"4\"}]", AppPreferences.getStateListJson(context));
        AppPreferences.setCityListJson(context, "[{\"cityid\":\"12\"}]");
        assertEquals("[{\"cityid\":\"12\"}]", AppPreferences.getCityJson(context));
    }
}
