/*
 * Supplies the hard-coded Tamil titles for a two-level menu: the app title, three top-level menu
 * titles, and a list of numbered part titles for each menu. getSubmenuTitles walks getMenuTitles
 * by position and asks getSubmenusList for each index, so the keys of the returned map are 0, 1
 * and 2 and must stay in step with the order of getMenuTitles. Each call builds new lists, so
 * callers may modify them without affecting later calls.
 */
package com.sylanix.apps.tamil.aanmeegam.data;

import com.sylanix.apps.reader.utils.UnicodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuData {

    public String getAppTitle(boolean applyTTFFont) {
        String title = "ஆன்மீகம்";
        // Only the TTF font variant is converted with UnicodeUtil.unicode2tsc; otherwise the
        // Unicode title is returned as is.
        return applyTTFFont ? UnicodeUtil.unicode2tsc(title) : title;
    }

    /**
     * The position of each title is its menu index; getSubmenuTitles uses these positions as map
     * keys, so reordering here changes which part list each title gets.
     */
    public List<String> getMenuTitles() {
        List<String> menuTitles = new ArrayList<>();
        menuTitles.add("இயேசு கிறிஸ்து");
        menuTitles.add("ஓஷோ");
        menuTitles.add("மற்றவர்கள்");
        return menuTitles;
    }

    /**
     * Based on index of the menu / parent, this gives back the sub menu titles.
     */
    private List<String> getSubmenusList(int index) {
        List<String> subMenus = new ArrayList<>();
        // Indexes 0 and 1 get sixteen parts and index 2 gets fifteen; any other index matches no
        // case and yields an empty list rather than an error.
        switch (index) {
            case 0:
                subMenus.add("பகுதி - 1");
                subMenus.add("பகுதி - 2");
                subMenus.add("பகுதி - 3");
                subMenus.add("பகுதி - 4");
                subMenus.add("பகுதி - 5");
                subMenus.add("பகுதி - 6");
                subMenus.add("பகுதி - 7");
                subMenus.add("பகுதி - 8");
                subMenus.add("பகுதி - 9");
                subMenus.add("பகுதி - 10");
                subMenus.add("பகுதி - 11");
                subMenus.add("பகுதி - 12");
                subMenus.add("பகுதி - 13");
                subMenus.add("பகுதி - 14");
                subMenus.add("பகுதி - 15");
                subMenus.add("பகுதி - 16");
                break;

            case 1:
                subMenus.add("பகுதி - 1");
                subMenus.add("பகுதி - 2");
                subMenus.add("பகுதி - 3");
                subMenus.add("பகுதி - 4");
                subMenus.add("பகுதி - 5");
                subMenus.add("பகுதி - 6");
                subMenus.add("பகுதி - 7");
                subMenus.add("பகுதி - 8");
                subMenus.add("பகுதி - 9");
                subMenus.add("பகுதி - 10");
                subMenus.add("பகுதி - 11");
                subMenus.add("பகுதி - 12");
                subMenus.add("பகுதி - 13");
                subMenus.add("பகுதி - 14");
                subMenus.add("பகுதி - 15");
                subMenus.add("பகுதி - 16");
                break;

            case 2:
                subMenus.add("பகுதி - 1");
                subMenus.add("பகுதி - 2");
                subMenus.add("பகுதி - 3");
                subMenus.add("பகுதி - 4");
                subMenus.add("பகுதி - 5");
                subMenus.add("பகுதி - 6");
                subMenus.add("பகுதி - 7");
                subMenus.add("பகுதி - 8");
                subMenus.add("பகுதி - 9");
                subMenus.add("பகுதி - 10");
                subMenus.add("பகுதி - 11");
                subMenus.add("பகுதி - 12");
                subMenus.add("பகுதி - 13");
                subMenus.add("பகுதி - 14");
                subMenus.add("பகுதி - 15");
                break;
        }
        return subMenus;
    }

    public HashMap<Integer, List<String>> getSubmenuTitles() {

        HashMap<Integer, List<String>> subMenus = new HashMap<>();

        List<String> menuTitles = getMenuTitles();
        // Adding a title to getMenuTitles without a matching case gives that menu an empty part
        // list; for example, a fourth title would map key 3 to an empty list.
        for (int i = 0; i < menuTitles.size(); i++) {
            subMenus.put(i, getSubmenusList(i));
        }

        return subMenus;
    }
}
