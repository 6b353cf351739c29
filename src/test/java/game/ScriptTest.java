package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.ResourceFolder;
import unnamed.ScriptRunner;

/** Scripts run all at once, as the new game runs /p/var.s. */
public class ScriptTest {
    @Test
    public void aFalseConditionSkipsItsLinesInBatchModeWithOneVariableDeclared() {
        ScriptRunner runner = ScriptRunner.getInstance();
        runner.batchMode = true;
        // ?a,0 then ;a=1 around :a=5: the literal 1 is no variable, and a stays 0.
        runner.setScript(new ResourceFolder("/t"), "/skip.s");
        runner.runAll();
        assertEquals(0, runner.vars[0].value);
    }
}
