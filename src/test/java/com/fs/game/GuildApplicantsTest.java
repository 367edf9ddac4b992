/*
 * Drives the guild's applicant list as the master: accepts one applicant, refuses the other, and
 * then checks both the applicant list and the member list. GuildPlay performs each tap and waits
 * until the game is at rest, so every list can be read straight after it.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuildApplicantsTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    private static List<String> names(List<?> members) {
        List<String> names = new ArrayList<>();
        for (Object m : members) {
            names.add(((GuildInfo) m).playerName);
        }
        return names;
    }

    /**
     * The master accepts the first applicant and refuses the next: the first joins the members,
     * the other is gone, and no applicant is left.
     */
    @Test
    public void anAcceptedApplicantJoinsTheMembers() throws Exception {
        Activity activity = GuildPlay.openGuild("10015");
        GuildPlay.tap(activity, 360, GuildPlay.MENU_Y[1]);
        // The applicants sit in the list field named members, the same field the member view uses.
        assertEquals(List.of("Nyra", "Quill"), names(GuildPlay.list("members")));
        GuildPlay.tap(activity, GuildPlay.buttonX(0), GuildPlay.rowY(0));   // 同意 Nyra
        // Row 0 again: once Nyra is accepted she leaves the list, and Quill moves up into the
        // first row.
        GuildPlay.tap(activity, GuildPlay.buttonX(1), GuildPlay.rowY(0));   // 拒绝 Quill
        GuildPlay.tap(activity, 630, 344);                                  // 返回
        GuildPlay.tap(activity, 360, GuildPlay.MENU_Y[1]);
        assertEquals(List.of(), names(GuildPlay.list("members")));
        GuildPlay.tap(activity, 630, 344);
        GuildPlay.tap(activity, 360, GuildPlay.MENU_Y[0]);
        // The accepted applicant is added after the three existing members.
        assertEquals(List.of("Rowan", "Sela", "Tobin", "Nyra"), names(GuildPlay.list("members")));
    }
}
