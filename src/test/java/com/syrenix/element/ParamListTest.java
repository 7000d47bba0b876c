package com.syrenix.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.syrenix.api.SyreNixException;
import com.syrenix.util.DocumentEngine;

import org.junit.Test;

public class ParamListTest {

    private static TemplateParameter param(ParamList list, String name) {
        TemplateParameter p = new TemplateParameter();
        p.setDisplayName(name);
        list.addParam(p);
        return p;
    }

    private static String order(ParamList list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).getDisplayName()).append(':').append(list.get(i).getIndex()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void groupsKeepTheirParametersAndMovesSwapIndices() {
        ParamList list = new ParamList(null);
        TemplateParameter a = param(list, "a");
        TemplateParameter b = param(list, "b");
        param(list, "a.x");

        list.sortAndReindex();
        assertEquals("a:1 a.x:2 b:3", order(list));

        // moving "b" up, as the parameter table does: swap the indices, then sort
        int index = b.getIndex();
        b.setIndex(a.getIndex());
        a.setIndex(index);
        list.sortAndReindex();
        assertEquals("b:1 a:2 a.x:3", order(list));

        // a new parameter inserted after "b" stays after it
        TemplateParameter c = new TemplateParameter();
        c.setDisplayName("c");
        list.insertAfter(b, c);
        list.sortAndReindex();
        assertEquals("b:1 c:2 a:3 a.x:4", order(list));

        // renaming "c" into group "a" is a change of its own
        assertEquals(2, list.renameParam(c, "a.c", false));
        list.sortAndReindex();
        assertEquals("b:1 a:2 a.c:3 a.x:4", order(list));
    }

    /** The copies belong to the same template: a description expands against its URL. */
    @Test
    public void copiesBelongToTheSameTemplate() throws Exception {
        ParamList list = new ParamList(new TemplateImpl(new DocumentEngine()));
        param(list, "a").getValues().setValueById(512, "About a");

        ParamList copy = (ParamList) list.clone();
        assertEquals("About a", copy.get(0).getDescription());
    }

    /** A list passed into a list parameter of another item type is refused, as a single value is. */
    @Test
    public void stringListIsNotPassedIntoIntegerList() throws Exception {
        ParamList list = new ParamList(new TemplateImpl(new DocumentEngine()));
        TemplateParameter names = param(list, "names");
        TemplateParameter counts = param(list, "counts");
        for (Object[] p : new Object[][] { { names, 2 }, { counts, 4 } }) {
            TemplateParameter tp = (TemplateParameter) p[0];
            tp.getValues().setValueById(1024, p[1]);
            tp.getValues().setValueById(1280, Boolean.TRUE);
            tp.reload();
        }
        names.setValue(new String[] { "a", "b" });
        try {
            counts.assignFrom(names);
            fail("a string list must not become an integer list");
        } catch (SyreNixException e) {
        }
    }
}
