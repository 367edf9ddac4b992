// Stand-in for the game's servers (not a rebuilt server): the pet and team screen's requests
// (BattleScreen), answered from the test world's pets, pets.<playerId>=<key> ... with each key a
// Session.CARD record, and the squad, team.<playerId>=<key or -> ... by squad slot.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Pets implements Session.Requests {
    private final Session s;

    Pets(Session s) {
        this.s = s;
    }

    @Override
    public boolean handle(Packet p) throws IOException {
        return false;
    }

    /** The record keys of a world list (pets.<id>, team.<id>). */
    static List<String> keys(Session s, String list) {
        String value = s.get(list, "").trim();
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split("\\s+")));
    }

    /**
     * The end of the reply to 115 for a returning player: i32 n, n pets, then the squad as
     * HeroInfo.readSquad reads it: leader's typeId, two counts, three rows of 7 slots, two more,
     * then n (pet typeId, squad slot) pairs, two values and the squad's power.
     */
    static void writePets(Session s, Packet p) {
        List<String> pets = keys(s, "pets." + s.player);
        p.writeInt(pets.size());
        for (String pet : pets) {
            s.writeRecord(p, Session.CARD, pet);
        }
        List<String> team = keys(s, "team." + s.player);
        p.writeInt(Integer.parseInt(s.get(s.get("leader." + s.player, "") + ".typeId", "0"))).writeInt(0).writeInt(0);
        for (int i = 0; i < 21; i++) {
            p.writeInt(0);
        }
        p.writeInt(0).writeInt(1);
        int n = 0;
        int power = 0;
        for (String pet : team) {
            if (!pet.equals("-")) {
                n++;
                power += Integer.parseInt(s.get(pet + ".power", "0"));
            }
        }
        p.writeInt(n);
        for (int slot = 0; slot < team.size(); slot++) {
            if (!team.get(slot).equals("-")) {
                p.writeInt(Integer.parseInt(s.get(team.get(slot) + ".typeId", "0"))).writeInt(slot);
            }
        }
        p.writeInt(0).writeInt(0).writeInt(power);
    }
}
