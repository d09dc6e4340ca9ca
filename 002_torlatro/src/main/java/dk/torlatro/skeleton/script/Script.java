/*
 * Runs a program of short opcodes loaded from a file. Each update adds the elapsed delta to a
 * running time, starts any deferred audio, and then either clears finished waits or calls action.
 * action executes opcodes until one sets a wait, the program ends, or opcode 1 yields. Waits cover
 * a time, a key press, dialog text and audio, and the script shares the static Dialog and PMAudio
 * state with the rest of the program. Load a script, call update once per frame until it returns
 * true, and use stop or rewind to start over.
 */
package dk.torlatro.skeleton.script;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.debug.PMDebug;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.skeleton.Dialog;

public class Script
{
    /**
     * Index 0 is never executed, because rewind starts at 1.
     */
    private short[] script;
    private int offset;
    /**
     * Running total of the deltas passed to update; rewind doesn't clear it.
     */
    private int time;
    private boolean fastforward;
    /**
     * Absolute time at which a timed wait ends; 0 means no timed wait.
     */
    private int waitTick;
    private boolean waitKey;
    private boolean waitText;
    /**
     * Audio id the script waits on, with -1 meaning none. lastAudio is the id that stop silences.
     */
    private int waitAudio;
    private int lastAudio;
    /**
     * Set when opcode 5 opened a new dialog; the audio in delayedAudio starts only once
     * Dialog.isReady() returns true.
     */
    private boolean audioDelayed;
    private int delayedAudio;

    private static final int NUM_VARIABLES = 10;
    private int[] variables;

    public static Script load(short id)
    {
        Script instance = new Script();

        instance.script = (PMFile.fileToShortArray(id));
        instance.reset();
        return instance;
    }

    public static Script load(String name)
    {
        Script instance = new Script();

        instance.script = (PMFile.fileToShortArray(name));
        // Returns null when no data is found for the name, so callers must check the result.
        if (instance.script == null)
        {
            return null;
        }
        instance.reset();
        return instance;
    }

    public void draw()
    {
    }

    /**
     * Silences the last started audio, closes any dialog, and resets, which also clears the
     * variables.
     */
    public void stop()
    {
        if (lastAudio >= 0)
        {
            PMAudio.stop(lastAudio);
        }
        if (Dialog.isOpen())
        {
            Dialog.endDialog();
        }
        reset();
    }

    public static void unload()
    {
    }

    /**
     * Returns true once finished. Pending audio is started before the wait check, so it already
     * counts as a wait in this same call.
     */
    public boolean update(int delta)
    {
        if (isDone())
        {
            return true;
        }
        time += delta;
        if (audioDelayed && Dialog.isReady())
        {
            if (!PMAudio.isPlaying(delayedAudio, -1))
            {
                PMAudio.play(delayedAudio, 1);
            }
            lastAudio = delayedAudio;
            waitAudio = delayedAudio;
            audioDelayed = false;
            delayedAudio = -1;
        }
        if (isWaiting())
        {
            // With time 1000 and a wait of 30, waitTick is 1300; the wait ends on the first update
            // where time exceeds 1300.
            if (waitTick != 0 && waitTick < time)
            {
                waitTick = 0;
            }
            if (waitKey && PMCanvas.PMInput_isPressed(1))
            {
                waitKey = false;
            }
            if (waitText)
            {
                // If the user skipped the text, its audio is cut and any audio still pending is
                // dropped.
                if (Dialog.isTextDoneUser())
                {
                    if (waitAudio >= 0)
                    {
                        PMAudio.stop(waitAudio);
                        waitAudio = -1;
                    }
                    audioDelayed = false;
                    delayedAudio = -1;
                }
                if (Dialog.isTextDoneTime() || Dialog.isTextDoneUser())
                {
                    waitText = false;
                }
            }
            if (waitAudio >= 0)
            {
                if (!PMAudio.isPlaying(waitAudio, -1))
                {
                    waitAudio = -1;
                }
            }
        }
        else
        {
            action();
        }
        // Checked again after action, so a dialog left open closes in the same call that finishes
        // the script.
        if (isDone())
        {
            if (Dialog.isOpen())
            {
                Dialog.endDialog();
            }
            return true;
        }
        return false;
    }

    public boolean isDone()
    {
        // Done requires both the end of the program and no pending wait.
        return offset >= script.length && !isWaiting();
    }

    private boolean isWaiting()
    {
        return waitKey || waitTick > 0 || waitText || waitAudio >= 0;
    }

    public void reset()
    {
        // A fresh array sets all ten variables to zero; rewind alone keeps them.
        variables = new int[NUM_VARIABLES];
        rewind();
    }

    public void rewind()
    {
        offset = 1;
        waitTick = 0;
        waitText = false;
        waitKey = false;
        waitAudio = -1;
        lastAudio = -1;
        audioDelayed = false;
        delayedAudio = -1;
    }

    public void setVariable(int var, int value)
    {
        // Indexes outside 0..9 are ignored.
        if (var < 0 || var > 9)
        {
            return;
        }
        variables[var] = value;
    }

    public void action()
    {
        while (offset < script.length && !isWaiting())
        {
            switch (script[offset])
            {
                case 0:
                    PMDebug.println(6, "Script: Wait Time");
                    // The operand times 10 is added to the running time.
                    waitTick = time + script[offset + 1] * 10;
                    offset += 2;
                    break;
                case 2:
                    PMDebug.println(6, "Script: Wait Key");
                    waitKey = true;
                    offset += 1;
                    break;
                case 3:
                    PMDebug.println(6, "Script: Dialog Show");
                    if (!Dialog.isOpen())
                    {
                        Dialog.startDialog(3);
                    }
                    Dialog.pushText(script[offset + 1]);
                    offset += 2;
                    break;
                case 4:
                    PMDebug.println(6, "Script: Wait Dialog");
                    waitText = true;
                    // The operand is skipped without being read.
                    offset += 2;
                    break;
                case 5:
                    PMDebug.println(6, "Script: Dialog Show");
                    // A new dialog defers the audio until the dialog is ready. An open dialog
                    // plays it at once and records it in lastAudio.
                    audioDelayed = false;
                    if (!Dialog.isOpen())
                    {
                        Dialog.startDialog(3);
                        audioDelayed = true;
                        delayedAudio = script[offset + 2];
                    }
                    Dialog.pushText(script[offset + 1]);
                    if (!audioDelayed)
                    {
                        short audio = script[offset + 2];
                        PMAudio.play(audio, 1);
                        lastAudio = audio;
                    }
                    offset += 3;
                    break;
                case 7:
                    PMDebug.println(6, "Script: Wait Dialog");
                    waitText = true;
                    // Waits for both the text and the given audio id to end.
                    waitAudio = script[offset + 1];
                    offset += 2;
                    break;
                case 8:
                    PMDebug.println(6, "Script: If Variable");
                    // Operands are variable index, operator, constant and skip count. When the
                    // test fails, the skip is added before the 5-short advance: variables[2]=1
                    // with operator 0 and constant 3 fails (1 > 3), so a skip of 4 jumps four
                    // shorts past this instruction.
                    if (!expression(variables[script[offset + 1]], script[offset + 2], script[offset + 3]))
                    {
                        offset += script[offset + 4];
                    }
                    offset += 5;
                    break;
                case 1:
                    offset++;
                    return;
            }
        }
    }

    /**
     * Operator codes are 0 for >, 1 for <, 2 for == and 3 for !=; any other code yields false.
     */
    private static boolean expression(int a, int b, int c)
    {
        if (b == 0)
        {
            return a > c;
        }
        else if (b == 2)
        {
            return a == c;
        }
        else if (b == 1)
        {
            return a < c;
        }
        else if (b == 3)
        {
            return a != c;
        }
        return false;
    }
}
