package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The shop tab charges merit only for what the player can pay and does not own yet. */
public class ShopScreenTest {
    @Test
    public void buyChargesOnlyWhatIsAllowed() throws Exception {
        Hero2 player = TestDevice.startCore("GameItem.luac", "GameTask.luac");
        ShopScreen shop = new ShopScreen();
        // first GAME_SHOP row: the machine gun (11)
        int cost = Item.findById(11).getCost();

        player.setExperience(cost - 1);
        shop.onKey(53, 0);
        assertEquals(cost - 1, player.getExperience());
        shop.onKey(0, 0); // dismisses the message

        player.setExperience(cost);
        shop.onKey(53, 0);
        assertEquals(0, player.getExperience());
        assertEquals(cost, player.getScore());
        assertTrue(player.findSlot(11).isUsed());
        shop.onKey(0, 0);

        player.setExperience(cost);
        shop.onKey(53, 0);
        assertEquals(cost, player.getExperience());
        assertEquals(1, shop.getChildren().size()); // the refusal message
    }

    @Test
    public void confirmInAnEmptyShopBuysNothing() throws Exception {
        Hero2 player = TestDevice.startCore("GameItem.luac"); // no GAME_SHOP table
        player.setExperience(500);
        ShopScreen shop = new ShopScreen();
        shop.onKey(56, 0); // down on the empty list
        shop.onKey(53, 0);
        shop.onKey(50, 0);
        shop.onKey(53, 0);
        assertEquals(500, player.getExperience());
    }
}
