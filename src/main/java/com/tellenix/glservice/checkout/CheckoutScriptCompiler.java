package com.tellenix.glservice.checkout;

import com.tellenix.glservice.checkout.script.CheckoutScriptException;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mvel2.MVEL;
import org.mvel2.ParserContext;

/**
 * Compiles the MVEL checkout scripts of the server instances, keeping the compiled form of each
 * instance's script until its text changes.
 */
public final class CheckoutScriptCompiler {

    private static final ParserContext parserContext = new ParserContext();

    /**
     * There is one entry per server instance id. A changed script replaces the old entry, so the
     * map grows only with the number of instances.
     */
    private static final Map<String, Compiled> compiledScripts = new ConcurrentHashMap<>();

    static {
        // scripts may answer CheckoutResult.ACCEPT / CheckoutResult.REJECT
        parserContext.addImport(CheckoutResult.class);
    }

    private CheckoutScriptCompiler() {
    }

    /**
     * @param serverInstanceId the server instance the script belongs to
     * @param script the text of the script
     * @return the compiled script
     * @throws CheckoutScriptException if the script does not compile
     */
    public static Serializable compile(String serverInstanceId, String script) {
        Compiled compiled = compiledScripts.get(serverInstanceId);
        // A script is recompiled only when its text differs from the cached text. Concurrent calls
        // may each compile, and the later put replaces the earlier one.
        if (compiled == null || !compiled.script.equals(script)) {
            try {
                // MVEL reports compile errors as runtime exceptions, which are rethrown as
                // CheckoutScriptException. A failed compile leaves the previous entry in place.
                compiled = new Compiled(script, MVEL.compileExpression(script, parserContext));
            } catch (RuntimeException e) {
                throw new CheckoutScriptException(e);
            }
            compiledScripts.put(serverInstanceId, compiled);
        }
        return compiled.expression;
    }

    /**
     * This returns the shared context itself, so imports added through it apply to every later
     * compilation.
     */
    public static ParserContext getParserContext() {
        return parserContext;
    }

    private static final class Compiled {
        private final String script;
        private final Serializable expression;

        private Compiled(String script, Serializable expression) {
            this.script = script;
            this.expression = expression;
        }
    }
}
