/*
 * Tests how a Registry resolves an option's value: a value stored in the registry wins, then the
 * value of the parent container set by setParentContainer, then the option's default. registryOf
 * wraps one Option in a registry, so each registry here holds a single item. Parent and child get
 * separate Option objects that share code 5.
 */
package com.syrenix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RegistryTest {

    private static Registry registryOf(Option item) {
        return new Registry(new Option[] {item});
    }

    @Test
    public void storedValueThenParentThenDefault() {
        Registry parent = registryOf(new Option(5, "size", Option.TYPE_INTEGER));
        Registry child = registryOf(new Option(5, "size", Option.TYPE_INTEGER));
        child.setParentContainer(parent);
        // Neither registry stores a value yet, so getInt falls back to the integer default, 0.
        assertEquals(0, child.getInt(5));

        parent.setValueById(5, Integer.valueOf(7));
        assertEquals(7, child.getInt(5));
        // The child reaches 7 through its parent chain, yet isVisibleId is false because the child
        // itself stores nothing for code 5.
        assertTrue(child.isVisibleInChain(5));
        assertFalse(child.isVisibleId(5));

        child.setValueById(5, Integer.valueOf(3));
        assertEquals(3, child.getInt(5));

        // refreshItem drops the child's own 3, so the parent's 7 shows through again.
        child.refreshItem(5);
        assertEquals(7, child.getInt(5));
    }

    @Test
    public void notInheritedItemKeepsItsDefault() {
        Option size = new Option(5, "size", Option.TYPE_INTEGER);
        // Marked not inherited, the child's item ignores the parent's 7 and keeps its default of
        // 0.
        size.applySpec(Option.notInherited);
        Registry parent = registryOf(new Option(5, "size", Option.TYPE_INTEGER));
        Registry child = registryOf(size);
        child.setParentContainer(parent);

        parent.setValueById(5, Integer.valueOf(7));
        assertEquals(0, child.getInt(5));
    }

    @Test
    public void intEnumParsesKnownNamesAndRejectsOthers() throws Exception {
        Option kind = new Option("kind", new int[] {1, 2}, new String[] {"one", "two"});
        assertEquals(Integer.valueOf(2), kind.parseText("two"));
        try {
            kind.parseText("three");
            fail("an unknown enum name must be rejected");
        } catch (Exception expected) {
        }
    }

    /** Items added to a clone get fresh codes and leave the cloned items in place. */
    @Test
    public void cloneGoesOnNumberingAutoCodes() {
        Registry copy = (Registry) registryOf(new Option("a", Option.TYPE_INTEGER)).clone();
        copy.addItem(new Option("b", Option.TYPE_INTEGER));
        Option a = copy.findItem("a");
        // The item found by name must still answer to its own code, so the code given to "b" after
        // cloning must not take over the code of "a".
        assertSame(a, copy.getItemById(a.getCode()));
    }
}
