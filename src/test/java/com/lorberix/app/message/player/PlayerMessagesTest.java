/*
 * Checks how player messages from Unity become typed objects and how
 * PlayerInfoMessage.keepInstance, a static record shared by the info messages, is updated. Each
 * info message reports in levelAdd and vipLevelAdd how far it raised the kept levels, and the
 * record takes only changes the tests below allow. setUp replaces the static record before each
 * test, so one test's levels do not leak into the next.
 */
package com.lorberix.app.message.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lorberix.app.message.Message;
import com.lorberix.app.message.MessageType;
import com.lorberix.app.message.MessageUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerMessagesTest {
    private static PlayerInfoMessage kept() {
        return PlayerInfoMessage.keepInstance;
    }

    private static PlayerInfoMessage info(String json) {
        return (PlayerInfoMessage) Message.create("emtPlayerInfo", json);
    }

    @Before
    public void setUp() {
        // An anonymous subclass gives a fresh, empty kept record; without it the levels kept by an
        // earlier test would change the levelAdd values expected here.
        PlayerInfoMessage.keepInstance = new PlayerInfoMessage() {};
    }

    @Test
    public void playerInfoAndItemFromUnityAreParsed() {
        // Going through receiveMessageFromUnity covers the whole entry path: the type name picks
        // PlayerInfoMessage, and parsing fills the kept record read back below.
        MessageUtility.receiveMessageFromUnity("emtPlayerInfo", "{\"serverId\":1,\"userId\":1001,\"userLevel\":5,"
                + "\"userVipLevel\":1,\"serverName\":\"S1\",\"userName\":\"hero\",\"infoType\":\"eitPlayerLogin\"}");

        assertEquals(1, kept().serverId);
        assertEquals(1001, kept().userId);
        assertEquals(5, kept().userLevel);
        assertEquals(1, kept().userVipLevel);
        assertEquals("S1", kept().serverName);
        assertEquals("hero", kept().userName);

        PlayerItemMessage item = (PlayerItemMessage) Message.create("emtPlayerItem", "{\"itemId\":7,\"itemNum\":100,"
                + "\"itemName\":\"diamond\",\"itemComment\":\"first charge\",\"itemType\":\"eitDiamond\"}");
        assertSame(MessageType.emtPlayerItem, item.messageType);
        assertEquals(7, item.itemId);
        assertEquals(100, item.itemNum);
        assertEquals("diamond", item.itemName);
        assertEquals("first charge", item.itemComment);
        // The itemType string is mapped to the enum constant of the same name.
        assertSame(PlayerItemMessage.ItemType.eitDiamond, item.itemType);
    }

    @Test
    public void keptRecordOnlyRises() {
        PlayerInfoMessage first = info("{\"serverId\":1,\"userId\":1001,\"userLevel\":5,\"userVipLevel\":1,"
                + "\"serverName\":\"S1\",\"userName\":\"hero\",\"infoType\":\"eitPlayerLogin\"}");
        // Worked example: the kept level starts at 0, so levelAdd is 5 - 0 = 5 and vipLevelAdd is
        // 1 - 0 = 1.
        assertEquals(5, first.levelAdd);
        assertEquals(1, first.vipLevelAdd);
        assertSame(PlayerInfoMessage.InfoType.eitPlayerLogin, first.infoType);

        PlayerInfoMessage up = info("{\"userLevel\":8,\"infoType\":\"eitPlayerUpdate\"}");
        // 8 - 5 = 3, while the absent VIP level adds 0 and leaves the kept VIP level at 1.
        assertEquals(3, up.levelAdd);
        assertEquals(0, up.vipLevelAdd);
        assertEquals(8, kept().userLevel);

        // Lower levels, zero ids and absent names leave the kept record as it was.
        PlayerInfoMessage down = info("{\"serverId\":0,\"userId\":0,\"userLevel\":6,\"userVipLevel\":3}");
        assertEquals(0, down.levelAdd);
        // 6 is below the kept 8, so levelAdd is 0 and the level stays; VIP 3 beats the kept 1,
        // giving 3 - 1 = 2.
        assertEquals(2, down.vipLevelAdd);
        assertEquals(8, kept().userLevel);
        assertEquals(3, kept().userVipLevel);
        assertEquals(1, kept().serverId);
        assertEquals(1001, kept().userId);
        assertEquals("S1", kept().serverName);
        assertEquals("hero", kept().userName);

        // A value that does not parse leaves the whole record unchanged.
        info("{\"serverId\":9,\"userLevel\":\"high\"}");
        // serverId 9 would have been taken on its own, so this shows the update is all or nothing.
        assertEquals(1, kept().serverId);
        assertEquals(8, kept().userLevel);
    }
}
