package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The game's fixed tables and texts: the font, equipment, items, talents and the labels the
 * panels show. Item ids are 1-based; row id - 1 describes id.
 */
public interface GameData {
    Font font = Font.getFont(0, 0, 8);

    /**
     * Equipment by id - 1: {slot type (0 head, 1 weapon, 2 body, 3 charm), hp, attack, defence,
     * magic, price, upgrade level}. Id 4 is the start weapon and id 8 the upgrade gem. Prices stay
     * low enough that three upgrades still fit in a byte.
     */
    byte[][] equipStats = {
        {0, 10, 0, 2, 1, 15, 0},
        {2, 15, 0, 3, 0, 20, 0},
        {3, 5, 0, 1, 3, 20, 0},
        {1, 0, 5, 0, 0, 20, 0},
        {0, 20, 0, 4, 2, 30, 0},
        {1, 0, 10, 0, 0, 35, 0},
        {2, 30, 0, 6, 0, 35, 0},
        {3, 0, 0, 0, 0, 40, 0},
        {3, 10, 0, 2, 6, 40, 0},
        {1, 0, 16, 0, 0, 45, 0},
        {0, 35, 0, 7, 3, 45, 0},
        {2, 45, 0, 10, 2, 50, 0},
        {3, 20, 0, 4, 10, 50, 0},
        {1, 0, 24, 0, 0, 55, 0},
        {0, 50, 0, 10, 6, 55, 0},
        {2, 60, 0, 14, 4, 60, 0},
        {1, 0, 32, 0, 0, 60, 0}
    };

    /** Equipment texts by id - 1: {id, name, kind, description}. */
    String[][] equipTexts = {
        {"1", "布帽", "头饰", "普通的布帽。"},
        {"2", "布衣", "衣甲", "普通的布衣。"},
        {"3", "木珠", "饰品", "一串木珠，略增魔力。"},
        {"4", "铁剑", "武器", "寻常铁剑。"},
        {"5", "皮帽", "头饰", "结实的皮帽。"},
        {"6", "钢剑", "武器", "精钢打造的剑。"},
        {"7", "皮甲", "衣甲", "结实的皮甲。"},
        {"8", "强化石", "材料", "与装备合成，可强化装备。"},
        {"9", "玉佩", "饰品", "温润的玉佩，增加魔力。"},
        {"10", "长剑", "武器", "锋利的长剑。"},
        {"11", "铁盔", "头饰", "坚固的铁盔。"},
        {"12", "铁甲", "衣甲", "坚固的铁甲。"},
        {"13", "灵符", "饰品", "护身灵符，大增魔力。"},
        {"14", "宝剑", "武器", "难得的宝剑。"},
        {"15", "金冠", "头饰", "华贵的金冠。"},
        {"16", "银甲", "衣甲", "轻巧的银甲。"},
        {"17", "神剑", "武器", "传说中的神剑。"}
    };

    /** Names of the four equipment slots (by slot type), then of the bag. */
    String[] slotNames = {"头饰", "武器", "衣甲", "饰品", "背包"};

    /**
     * Items by id - 1: {type (0 hp, 1 mp, 3 return), hp, -, -, mp, price}. Ids 1-3 heal, id 4
     * returns to town, ids 5 and up restore mp.
     */
    byte[][] itemStats = {
        {0, 30, 0, 0, 0, 10},
        {0, 60, 0, 0, 0, 20},
        {0, 120, 0, 0, 0, 40},
        {3, 0, 0, 0, 0, 30},
        {1, 0, 0, 0, 30, 15},
        {1, 0, 0, 0, 60, 30}
    };

    /** Item texts by id - 1: {name, kind, description}. */
    String[][] itemTexts = {
        {"止血草", "药品", "恢复少量生命。"},
        {"金创药", "药品", "恢复较多生命。"},
        {"大还丹", "药品", "恢复大量生命。"},
        {"回城符", "符咒", "立刻回到城中。"},
        {"清心丹", "药品", "恢复少量魔法。"},
        {"灵芝", "药品", "恢复较多魔法。"}
    };

    /**
     * Talents by grid index: {-, attack, range, mp cost, talent points}. 0-2 are unused; 3-11 are
     * three columns of three, 12-14 the tops of the columns and 15 the last.
     */
    byte[][] talentStats = {
        {0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0},
        {3, 10, 1, 5, 1},
        {4, 18, 2, 10, 2},
        {5, 28, 3, 15, 3},
        {6, 12, 1, 6, 1},
        {7, 20, 2, 11, 2},
        {8, 30, 3, 16, 3},
        {9, 14, 1, 7, 1},
        {10, 22, 2, 12, 2},
        {11, 32, 3, 17, 3},
        {12, 40, 3, 20, 4},
        {13, 40, 3, 20, 4},
        {14, 40, 3, 20, 4},
        {15, 60, 4, 30, 5}
    };

    /** Quick-bar skills: row k is talent k + 3 ([3] is its mp cost). */
    byte[][] quickBarSkills = {
        talentStats[3], talentStats[4], talentStats[5], talentStats[6], talentStats[7],
        talentStats[8], talentStats[9], talentStats[10], talentStats[11], talentStats[12],
        talentStats[13], talentStats[14], talentStats[15]
    };

    /** The in-game system menu. */
    String[] menuLabels = {"返回游戏", "存储进度", "帮助", "返回主页面"};

    /** Labels of the item and equipment tips. */
    String[] infoLabels = {"类型", "说明"};
    String[] statLabels = {"生命", "攻击力", "防御力", "魔力", "强化等级"};
    String[] effectLabels = {"恢复生命", "恢复魔法"};

    /** Panel titles: titles by panel 350 + n, shopTitles for the trade and forge panels. */
    String[] titles = {"菜单", "状态", "装备", "物品"};
    String[] shopTitles = {"购买", "出售", "强化"};

    /** Two-entry option rows of the detail boxes. */
    String[] unequipOptions = {"卸下", "取消"};
    String[] equipOptions = {"装备", "取消"};
    String[] putInOptions = {"放入", "取消"};
    String[] takeOutOptions = {"取出", "取消"};
}
