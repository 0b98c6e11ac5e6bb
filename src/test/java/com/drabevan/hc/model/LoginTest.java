package com.drabevan.hc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabevan.hc.HubTestBase;
import com.drabevan.hc.view.activities.HomeActivity;

import org.junit.Test;

public class LoginTest extends HubTestBase {

    @Test
    public void rightPasswordOpensHomeWithTheHubsRooms() {
        HomeActivity home = loginHome();
        System.out.println("TEXTS " + texts(home));
        assertTrue(texts(home).contains("Living room"));
    }
}
