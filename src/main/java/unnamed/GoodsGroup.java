package unnamed;

/**
 * The groupgs_ row under the name its parser gives it.
 */
public class GoodsGroup extends ItemGroupGoods {
}
