/*
 * Turns a parsed JspApp into flat arrays and runs it as a state machine for one application
 * instance. compile must run before the lookup methods, since they all index the arrays it builds.
 * changeState finds the current state's index and a transition whose condition matches, falling
 * back to the default condition, then moves to its next state. A stack lets call transitions be
 * undone later by return transitions, and a per-instance context map lets callers keep values next
 * to the current state.
 */
package com.fenvolia.jam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class JspAppMachine {

    private String instanceId;  // USED TO TAG STATE FOR ITS INSTANCE OF THE APP.
                                // IT CAN BE USED BY THE COPY SPAWNED FROM A FACTORY.

    private String initState;          // INITIAL STATE
    /**
     * fsmStates, displayActions, processActions, inputConditions, numTransitions and
     * cumulativeTransitions share one index: the state's position in the app's state list.
     */
    private String[] fsmStates;        // FSM STATES
    private String[] displayActions;   // DISPLAY ACTIONS
    private String[] processActions;   // PROCESS ACTIONS
    private String[][] inputConditions; // INPUT CONDITIONS FOR TRANSITIONS
    private int[] numTransitions;      // NUMBER OF TRANSITIONS PER STATE
    private int[] cumulativeTransitions;
    /**
     * transitionTypes and nextStates are indexed by cumulativeTransitions[state] plus the
     * transition's position within that state.
     */
    private String[] transitionTypes;      // TRANSITION TYPE
    private String[] nextStates;           // NEXT FSM STATE
    /**
     * Holds the states that call transitions left, so a later return transition can go back to
     * them, last in first out.
     */
    private Stack stateStack = new Stack();
    private String currentState;
    private HashMap context = new HashMap();

    /**
     * Linear scan for the first state with this name. It returns -1 when the name is unknown, and
     * each caller turns that into a fallback instead of indexing with it.
     */
    private int getStateIndex(String current) {
        for (int i = 0; i < fsmStates.length; i++) {
            if (fsmStates[i].equals(current)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches only the given state's own conditions and turns the local position into a global
     * transition index. Example: if the state's cumulative offset is 2 and its conditions are
     * next, back, then back gives 3.
     */
    private int getConditionIndex(int stateIndex, String condition) {
        // The earlier call failed to find the requested state, so return that condition of not finding an index.
        if (stateIndex == -1) {
            return -1;
        }

        for (int i = 0; i < inputConditions[stateIndex].length; i++) {
            if (inputConditions[stateIndex][i].equals(condition)) {
                return cumulativeTransitions[stateIndex] + i;
            }
        }
        return -1;
    }

    public JspAppMachine(String _instanceId) {
        instanceId = _instanceId;
    }

    public JspAppMachine(String _instanceId, JspApp aJspApp) {
        this(_instanceId);
        compile(aJspApp);
    }

    /**
     * Two passes: the first sizes the packed arrays and records offsets, and the second fills
     * them. Example: states with 2, 0 and 3 transitions give cumulativeTransitions 0,2,2 and a
     * total of 5, so the third state's second transition lands at index 3. A state without a
     * transitions list has 0 transitions. The stack and context are not cleared here.
     */
    public void compile(JspApp aJspApp) {
        // Both the initial and the current state are reset, so compiling again restarts the
        // machine at the initial state.
        initState = currentState = aJspApp.getInitialState();

        // The app must hold a states list; JspApp returns null here when no state was ever added.
        List stateList = aJspApp.getStates();
        int stateCount = stateList.size();

        fsmStates = new String[stateCount];
        displayActions = new String[stateCount];
        processActions = new String[stateCount];
        inputConditions = new String[stateCount][];
        numTransitions = new int[stateCount];
        cumulativeTransitions = new int[stateCount];
        int transitionTotal = 0;

        for (int i = 0; i < stateCount; i++) {
            JspAppState state = (JspAppState) stateList.get(i);
            fsmStates[i] = state.getName();
            displayActions[i] = state.getDisplay();
            // A missing process action is stored as an empty string, matching what getProcess
            // returns for an unknown state.
            processActions[i] = state.getProcess() == null ? "" : state.getProcess();
            List transitions = state.getTransitions();
            int count = transitions == null ? 0 : transitions.size();
            inputConditions[i] = new String[count];
            for (int j = 0; j < count; j++) {
                JspAppTransition transition = (JspAppTransition) transitions.get(j);
                inputConditions[i][j] = transition.getCondition();
            }
            numTransitions[i] = count;
            cumulativeTransitions[i] = transitionTotal;
            transitionTotal += count;
        }
        transitionTypes = new String[transitionTotal];
        nextStates = new String[transitionTotal];
        transitionTotal = 0;
        for (int i = 0; i < stateCount; i++) {
            JspAppState state = (JspAppState) stateList.get(i);
            List transitions = state.getTransitions();
            for (int j = 0; j < numTransitions[i]; j++) {
                JspAppTransition transition = (JspAppTransition) transitions.get(j);
                transitionTypes[transitionTotal] = transition.getType();
                // A missing next state becomes an empty string; return transitions take their
                // target from the stack instead, so they do not need one.
                nextStates[transitionTotal] = transition.getNextState() == null ? "" : transition.getNextState();
                transitionTotal++;
            }
        }
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getState() {
        return currentState;
    }

    public void setState(String state) {
        currentState = state;
    }

    public void setContextValue(String key, Object value) {
        context.put(key, value);
    }

    public Object getContextValue(String key) {
        return context.get(key);
    }

    public Object removeContextValue(String key) {
        return context.remove(key);
    }

    public Map getContext() {
        return context;
    }

    /**
     * Returns the current state's process action, or an empty string when the current state name
     * is not among the compiled states.
     */
    public String getProcess() {
        String result;
        int ndx = getStateIndex(getState());

        if (ndx == -1) {
            result = "";
        } else {
            result = processActions[ndx];
        }
        return result;
    }

    /**
     * An unknown current state falls back to the first state's display action.
     */
    public String getDisplay() {
        String result;
        int ndx = getStateIndex(getState());

        if (ndx == -1) {
            result = displayActions[0];
        } else {
            result = displayActions[ndx];
        }
        return result;
    }

    /**
     * Resolves a condition for the current state in up to two lookups: a null condition is treated
     * as default, and an unmatched one is retried as default. Example: with conditions next and
     * default, asking for foo misses, then default matches at the state's offset plus 1. It
     * returns -1 only when neither matches or the current state is unknown.
     */
    private int getConditionIndex(String condition) {
        int conditionIndex;

        int ndx = getStateIndex(getState());
        if (ndx == -1) {
            return -1;
        }

        if (condition == null) {
            condition = JspAppNode.JAM_DEFAULT_CONDITION;
        }

        conditionIndex = getConditionIndex(ndx, condition);
        if (conditionIndex == -1 && !condition.equals(JspAppNode.JAM_DEFAULT_CONDITION)) {
            condition = JspAppNode.JAM_DEFAULT_CONDITION;
            conditionIndex = getConditionIndex(ndx, condition);
        }
        return conditionIndex;
    }

    /**
     * True whenever the current state has a default transition, whatever condition is passed,
     * because the lookup falls back to it.
     */
    public boolean checkCondition(String condition) {
        return getConditionIndex(condition) != -1;
    }

    public boolean changeState(String condition) {
        String nextState;

        // No matching transition (not even a default one): the state stays unchanged.
        int conditionIndex = getConditionIndex(condition);

        if (conditionIndex == -1) {
            return false;
        }

        // A call pushes the state being left before moving to nextState. A return ignores
        // nextState and pops the saved state, so a call from A to B followed by a return from B
        // lands in A; Stack.pop throws EmptyStackException when no call is pending. A goto just
        // moves.
        String transitionType = transitionTypes[conditionIndex];
        nextState = nextStates[conditionIndex];
        if (transitionType.equals(JspAppNode.JAM_CALL_TYPE)) {
            stateStack.push(getState());
        } else if (transitionType.equals(JspAppNode.JAM_RETURN_TYPE)) {
            nextState = (String) stateStack.pop();
        }
        setState(nextState);
        return true;
    }

    /**
     * Writes every compiled array as name=value lines for diagnosis, using a newline when eol is
     * null. Input conditions are printed as one brace group per state per line, with the later
     * groups indented by dots.
     */
    public String dumpFSM(String eol) {
        if (eol == null) {
            eol = "\n";
        }
        StringBuffer buf = new StringBuffer();
        buf.append("instanceId=" + instanceId + eol);
        buf.append("initState=" + initState + eol);

        // fsmStates
        buf.append("fsmStates=");
        for (int i = 0; i < fsmStates.length; i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append(fsmStates[i]);
        }
        buf.append(eol);

        // displayActions
        buf.append("displayActions=");
        for (int i = 0; i < displayActions.length; i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append(displayActions[i]);
        }
        buf.append(eol);

        // processActions
        buf.append("processActions=");
        for (int i = 0; i < processActions.length; i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append(processActions[i]);
        }
        buf.append(eol);

        // inputConditions
        buf.append("inputConditions={");
        for (int i = 0; i < inputConditions.length; i++) {
            if (i > 0) {
                buf.append("................{");
            }
            for (int j = 0; j < inputConditions[i].length; j++) {
                if (j > 0) {
                    buf.append(",");
                }
                buf.append(inputConditions[i][j]);
            }
            buf.append("}" + eol);
        }
        buf.append(eol);

        // numTransitions
        buf.append("numTransitions=");
        for (int i = 0; i < numTransitions.length; i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append("" + numTransitions[i]);
        }
        buf.append(eol);

        // cumulativeTransitions
        buf.append("cumulativeTransitions=");
        for (int i = 0; i < cumulativeTransitions.length; i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append("" + cumulativeTransitions[i]);
        }
        buf.append(eol);

        // transitionTypes
        buf.append("transitionTypes=");
        for (int i = 0; i < transitionTypes.length; i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append(transitionTypes[i]);
        }
        buf.append(eol);

        // nextStates
        buf.append("nextStates=");
        for (int i = 0; i < nextStates.length; i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append(nextStates[i]);
        }
        buf.append(eol);

        // stateStack
        buf.append("stateStack=" + stateStack + eol);

        // currentState
        buf.append("currentState=" + currentState + eol);

        return buf.toString();
    }
}
