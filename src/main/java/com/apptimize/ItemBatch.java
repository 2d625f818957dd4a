/*
 * Holds a list of Change items tagged with a generation number, built by walking a list of
 * AttributeMaps from an offset. traverse appends the input once the offset reaches the end of the
 * list, and otherwise hands the walk to the StateResult walker. update compares generations, drops
 * items from an older generation, and also asks the walker whether its children accept the new
 * generation.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class ItemBatch {
    private List<Change> items;
    private int generation;
    private AttributeMap root;
    private StateResult walker;

    private static final String[] strings;

    static {
        strings = decode(new String[] { "", "" });
    }

    private static String[] decode(String[] encoded)
    {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 127;
                        break;
                    case 2:
                        key = 59;
                        break;
                    case 3:
                        key = 39;
                        break;
                    default:
                        key = 72;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    public ItemBatch(AttributeMap root)
    {
        this.root = root;
        this.items = new ArrayList<Change>();
        this.walker = StateResult.newInstance();
    }

    /**
     * Starts the walk at offset 0; an empty attribute list appends the items at once.
     */
    public static ItemBatch create(List<AttributeMap> attrs, List<Change> items, AttributeMap root, int generation)
    {
        final ItemBatch result = new ItemBatch(root);
        result.traverse(attrs, items, 0, generation);
        return result;
    }

    /**
     * Example: holding [x] at generation 2, appending [y] at generation 3 gives [y], while
     * appending [y] at generation 2 gives [x, y]. A replacement copies the input, so later changes
     * to that list do not reach this batch.
     */
    private void appendItems(List<Change> input, int newGeneration)
    {
        Trace.log(strings[0], Integer.valueOf(newGeneration));
        for (Change item : input)
            Trace.log(strings[1], item.getId());

        // a newer generation replaces the items
        if (generation < newGeneration) {
            items = new ArrayList<Change>(input);
        } else {
            items.addAll(input);
        }
    }

    /**
     * The generation is updated only on the final step, after appendItems has compared against the
     * old value.
     */
    public void traverse(List<AttributeMap> attrs, List<Change> input, int offset, int newGeneration)
    {
        // check if final
        if (offset == attrs.size()) {
            appendItems(input, newGeneration);
            generation = newGeneration;
            return;
        }

        walker.walk(attrs, input, offset, newGeneration);
    }

    /**
     * The walker is always asked first, even for the same generation. Example: at generation 2
     * with items, update(3) clears the items and accepts only if the walker does, while update(2)
     * keeps the items and accepts.
     */
    public boolean update(int newGeneration)
    {
        // check generation
        boolean sameGeneration = false;
        if (newGeneration == generation) {
            sameGeneration = true;
        } else if (!items.isEmpty()) {
            // reset on generation change
            items = new ArrayList<Change>();
        }

        final boolean accept = walker.updateChildren(newGeneration) || sameGeneration;

        if (accept)
            generation = newGeneration;

        return accept;
    }
}
