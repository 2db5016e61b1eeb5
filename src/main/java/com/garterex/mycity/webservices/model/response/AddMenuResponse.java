/*
 * Answer to a request for the user's favourite menus.
 */
package com.garterex.mycity.webservices.model.response;

import java.util.ArrayList;

/**
 * The user's favourite menus.
 */
public class AddMenuResponse extends Response {

    private ArrayList<Menu> menu;

    public ArrayList<Menu> getMenu() {
        return menu;
    }
}
