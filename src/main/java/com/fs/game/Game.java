package com.fs.game;

/**
 * One refine (crafting) recipe as sent by the server: up to two ingredient items, the item or pet
 * card it yields, how often it may be crafted and what it costs. RefineScreen reads it and marks
 * whether the player can afford it; SlotList shows it as a row.
 */
public final class Game {
   public int recipeId;
   // 2 = pending, 1 = history, anything else = favourites (the ListCache list it goes to)
   public int recipeType;
   // present ingredients packed from index 0; ingredientCount of them are set
   public GoodsItem[] ingredients = new GoodsItem[2];
   public int ingredientCount;
   // how many of each ingredient the player owns
   public int[] ownedCounts = new int[2];
   public GoodsItem resultItem;
   public HeroCard resultCard;
   // 0 means no limit
   public int maxCount;
   public int craftedCount;
   public int costGold;
   public int costJade;
   public boolean affordable;

   public Game() {
   }
}
