/*
 * Checks how AppPreferences maps setter and getter names onto stored entries. The two address
 * setters must keep separate values. Several differently named getters and setters must share a
 * single entry, so a value saved through one name is read back through another. It also checks the
 * few getters that transform the stored value, such as the password and the display name.
 */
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
    public void userAddressAndShippingAddressAreKeptApart() {
        // CartFragment and RegistrationFragment save the user address; BuyNowDialog prefills from it
        AppPreferences.setAddress(context, "House 9, Altinho");
        // BuyNowDialog saves the address it ships to, with the city and state appended
        AppPreferences.setShippingAddress(context, "House 9, Altinho, Panaji, Goa");
        // getUserAddress and getAddress both read the user address; neither picks up the longer
        // shipping address saved just after it.
        assertEquals("House 9, Altinho", AppPreferences.getUserAddress(context));
        assertEquals("House 9, Altinho", AppPreferences.getAddress(context));
        assertEquals("House 9, Altinho, Panaji, Goa", AppPreferences.getShippingAddress(context));
    }

    @Test
    public void oneTimeCodeSentIsTheRegistrationPassword() {
        AppPreferences.setRandomInt(context, 48213);
        // The stored int comes back from getPassword as its decimal string.
        assertEquals("48213", AppPreferences.getPassword(context));
    }

    @Test
    public void nameSavedAtRegistrationIsReadByEveryScreen() {
        AppPreferences.setUserDetails(context, "firstName=Asha&lastName=Rao&prefix=Ms");
        assertEquals("firstName=Asha&lastName=Rao&prefix=Ms", AppPreferences.getRegisteredUserInfo(context));
        assertEquals("firstName=Asha&lastName=Rao&prefix=Ms", AppPreferences.getPersonalInfo(context));
        assertEquals("firstName=Asha&lastName=Rao&prefix=Ms", AppPreferences.getUserInfo(context));
        assertEquals("firstName=Asha&lastName=Rao&prefix=Ms", AppPreferences.getNameParams(context));
        // getName takes the firstName and lastName fields from the query-style string, joins them
        // with a space and drops the prefix.
        assertEquals("Asha Rao", AppPreferences.getName(context));
        AppPreferences.setPersonalInfo(context, "firstName=Ravi&lastName=Iyer&prefix=Mr");
        // setPersonalInfo overwrites the same entry that setUserDetails wrote, so the registered
        // info now shows the second name.
        assertEquals("firstName=Ravi&lastName=Iyer&prefix=Mr", AppPreferences.getRegisteredUserInfo(context));
    }

    @Test
    public void cityInfoAndListsSavedUnderOneNameAreReadUnderTheOther() {
        AppPreferences.setStateCityInfo(context, "stateId=4&cityId=12");
        assertEquals("stateId=4&cityId=12", AppPreferences.getCityStateInfo(context));
        assertEquals("stateId=4&cityId=12", AppPreferences.getCityInfo(context));
        // UserUtils.getCityId returns the whole stored string, not only the city id 12.
        assertEquals("stateId=4&cityId=12", UserUtils.getCityId(context));
        AppPreferences.setCityStateInfo(context, "stateId=5&cityId=31");
        // The alias works in both directions: a value saved through setCityStateInfo is read back
        // through getStateCityInfo.
        assertEquals("stateId=5&cityId=31", AppPreferences.getStateCityInfo(context));

        AppPreferences.setCountryListJson(context, "[{\"countryid\":\"1\"}]");
        // Each list's setter and getter have different names but share one stored entry; the
        // country, state and city pairs are checked in turn.
        assertEquals("[{\"countryid\":\"1\"}]", AppPreferences.getCountryJson(context));
        AppPreferences.setStateJson(context, "[{\"stateid\":\"4\"}]");
        assertEquals("[{\"stateid\":\"4\"}]", AppPreferences.getStateListJson(context));
        AppPreferences.setCityListJson(context, "[{\"cityid\":\"12\"}]");
        assertEquals("[{\"cityid\":\"12\"}]", AppPreferences.getCityJson(context));
    }
}
