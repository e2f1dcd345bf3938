/*
 * Keeps Lua tables in a private map under random int keys and gives callers only two random seeds
 * and a kind number, whose xor with that kind's mask rebuilds the key. The dispatch method creates
 * entries through add in three operations; the other operations look an entry up with entry, or
 * drop it. Each entry is stored with a running creation number, which the ordering operation
 * compares. The dispatch is synchronized, so the map and the counter change one call at a time.
 */
package com.tellenix;

import java.security.SecureRandom;
import java.util.Random;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * The protected table: holds the Lua tables that {@link LuaHandle}s refer to. A handle never gets the key of its
 * entry, only two seeds and a kind; the key is the seeds xor-ed with the mask of the kind.
 */
public class DataTable {
    private static final int OP_NEW_SIZED = 32156167;
    private static final int OP_NEW = 3676696;
    private static final int OP_COPY = 80603200;
    private static final int OP_LESS = 40879509;
    private static final int OP_VALUE = 49702027;
    private static final int OP_LENGTH = 49088950;
    private static final int OP_RELEASE = 90463172;

    private static final int KIND_ALPHA = 5700579;
    private static final int KIND_BETA = 3867612;
    private static final int KIND_GAMMA = 51865341;
    private static final int MASK_ALPHA = 34169256;
    private static final int MASK_BETA = 40147351;
    private static final int MASK_GAMMA = 21560502;

    // key -> {table, creation number}
    private final LuaTable entries = new LuaTable();
    private final Random random = new SecureRandom();
    private int created;

    public DataTable() {
    }

    /**
     * For lookups, id is the rebuilt key. Creation ignores it, and OP_COPY takes its source key
     * from the first argument instead. An unknown code raises a LuaError.
     */
    public synchronized Varargs invokeVarargs(int operation, int id, Varargs args) {
        switch (operation) {
            case OP_NEW_SIZED:
                // a table of n zeros
                LuaTable sized = new LuaTable(args.checkint(1), 0);
                // A count of zero leaves the loop unrun and gives an empty table.
                for (int i = 1; i <= args.checkint(1); i++) {
                    sized.set(i, LuaValue.ZERO);
                }
                return add(sized, KIND_ALPHA, MASK_ALPHA);
            case OP_NEW:
                return add(new LuaTable(), KIND_BETA, MASK_BETA);
            case OP_COPY:
                // Walks the source with next from nil until a nil key comes back. Values are set
                // by reference, so nested tables end up shared between the source and the copy.
                LuaTable from = entry(args.checkint(1)).get(1).checktable();
                LuaTable copy = new LuaTable();
                for (Varargs n = from.next(LuaValue.NIL); !n.arg1().isnil(); n = from.next(n.arg1())) {
                    copy.set(n.arg1(), n.arg(2));
                }
                return add(copy, KIND_GAMMA, MASK_GAMMA);
            case OP_LESS:
                // 1 when the entry was made before the other one
                return entry(id).get(2).lt_b(entry(args.checkint(1)).get(2)) ? LuaValue.ONE : LuaValue.ZERO;
            case OP_VALUE:
                // Indexes the stored table by an integer; an index past its end gives nil.
                return entry(id).get(1).get(args.checkint(1));
            case OP_LENGTH:
                return LuaValue.valueOf(entry(id).get(1).length());
            case OP_RELEASE:
                // Releasing an absent key just sets nil again and raises no error.
                entries.set(id, LuaValue.NIL);
                return LuaValue.NONE;
            default:
                throw new LuaError("unknown operation " + operation);
        }
    }

    /**
     * Worked example: seeds 5 and 3 with mask 12 give 5^3 = 6, then 6^12 = 10, so the key is 10.
     * New seeds are drawn while the key is zero or already taken.
     */
    private Varargs add(LuaTable table, int kind, int mask) {
        int seedA;
        int seedB;
        do {
            seedA = random.nextInt();
            seedB = random.nextInt();
        } while ((seedA ^ seedB ^ mask) == 0 || !entries.get(seedA ^ seedB ^ mask).isnil());
        // The counter is incremented before it is stored, so the first entry gets number 1.
        entries.set(seedA ^ seedB ^ mask, LuaValue.listOf(new LuaValue[] {table, LuaValue.valueOf(++created)}));
        return LuaValue.varargsOf(LuaValue.valueOf(seedA), LuaValue.valueOf(seedB), LuaValue.valueOf(kind));
    }

    /**
     * Throws a LuaError for a key with no entry, so callers never see a nil table.
     */
    private LuaTable entry(int id) {
        LuaValue entry = entries.get(id);
        if (entry.isnil()) {
            throw new LuaError("no entry " + id);
        }
        return entry.checktable();
    }
}
