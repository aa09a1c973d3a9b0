package unnamed;

import android.animation.TimeInterpolator;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Runs its children all at once or one after another, according to the together flag. Settings
 * made on the set are pushed down to every child.
 */
public class TransitionSet extends Transition {
    public ArrayList<Transition> children = new ArrayList<Transition>();
    public boolean together = true;
    public boolean started = false;
    public int pendingCount;
    // 1: interpolator, 2: propagation, 4: path motion, 8: epicenter callback set on this set
    public int flags = 0;

    
    /**
     * A newly added child takes the set's duration, if it is set, plus each property that flags
     * records as set on the set. Properties set later reach existing children through the setters
     * below.
     */
    public TransitionSet addTransition(Transition transition) {
        children.add(transition);
        transition.parent = this;
        // A negative duration counts as unset, so the child keeps its own.
        if (duration >= 0) {
            transition.setDuration(duration);
        }
        if ((flags & 1) != 0) {
            transition.setInterpolator(interpolator);
        }
        if ((flags & 2) != 0) {
            transition.setPropagation((TransitionPropagation) null);
        }
        if ((flags & 4) != 0) {
            transition.setPathMotion(pathMotion);
        }
        if ((flags & 8) != 0) {
            transition.setEpicenterCallback(epicenterCallback);
        }
        return this;
    }

    
    /**
     * An index out of range gives null instead of throwing.
     */
    public Transition getTransitionAt(int index) {
        if (index < 0 || index >= children.size()) {
            return null;
        } else {
            return children.get(index);
        }
    }

    
    /**
     * 0 runs children together and 1 runs them in sequence. Any other value throws.
     */
    public TransitionSet setOrdering(int ordering) {
        switch (ordering) {
            case 1:
                together = false;
                break;
            case 0:
                together = true;
                break;
            default:
                throw new AndroidRuntimeException(StringUtils.concatInt("Invalid parameter for TransitionSet ordering: ", ordering));
        }
        return this;
    }

    @Override
    public Transition addTarget(View target) {
        for (int i = 0; i < children.size(); ++i) {
            children.get(i).addTarget(target);
        }
        targets.add(target);
        return this;
    }

    @Override
    public Transition removeTarget(View target) {
        for (int i = 0; i < children.size(); ++i) {
            children.get(i).removeTarget(target);
        }
        targets.remove(target);
        return this;
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        // A child captures the values only when both the set and that child accept the view. Each
        // capturing child is recorded in the values' listeners.
        if (isValidTarget(transitionValues.view)) {
            for (Transition child : children) {
                if (child.isValidTarget(transitionValues.view)) {
                    child.captureStartValues(transitionValues);
                    transitionValues.listeners.add(child);
                }
            }
        }
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        if (isValidTarget(transitionValues.view)) {
            for (Transition child : children) {
                if (child.isValidTarget(transitionValues.view)) {
                    child.captureEndValues(transitionValues);
                    transitionValues.listeners.add(child);
                }
            }
        }
    }

    @Override
    public void capturePropagationValues(TransitionValues transitionValues) {
        int numChildren = children.size();
        for (int i = 0; i < numChildren; ++i) {
            children.get(i).capturePropagationValues(transitionValues);
        }
    }

    @Override
    public void createAnimators(final ViewGroup sceneRoot, TransitionValuesMaps startValues,
                                TransitionValuesMaps endValues,
                                final ArrayList<TransitionValues> startValuesList,
                                final ArrayList<TransitionValues> endValuesList) {
        long startDelay = this.startDelay;
        int numChildren = children.size();
        for (int i = 0; i < numChildren; ++i) {
            final Transition child = children.get(i);
            // In sequence only the first child gets the set's delay, because later children start
            // when the one before them ends. A child's own positive delay is added: a set delay of
            // 100 and a child delay of 50 give 150.
            if (startDelay > 0 && (together || i == 0)) {
                long childStartDelay = child.startDelay;
                if (childStartDelay > 0) {
                    child.setStartDelay(childStartDelay + startDelay);
                } else {
                    child.setStartDelay(startDelay);
                }
            }
            child.createAnimators(sceneRoot, startValues, endValues, startValuesList, endValuesList);
        }
    }

    @Override
    public void resume(View sceneRoot) {
        super.resume(sceneRoot);
        int numChildren = children.size();
        for (int i = 0; i < numChildren; ++i) {
            children.get(i).resume(sceneRoot);
        }
    }

    @Override
    public void pause(View sceneRoot) {
        super.pause(sceneRoot);
        int numChildren = children.size();
        for (int i = 0; i < numChildren; ++i) {
            children.get(i).pause(sceneRoot);
        }
    }

    @Override
    public Transition setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    @Override
    public Transition setInterpolator(TimeInterpolator interpolator) {
        setInterpolatorAll(interpolator);
        return this;
    }

    public TransitionSet setInterpolatorAll(TimeInterpolator interpolator) {
        flags |= 1;
        if (children != null) {
            int numChildren = children.size();
            for (int i = 0; i < numChildren; ++i) {
                children.get(i).setInterpolator(interpolator);
            }
        }
        this.interpolator = interpolator;
        return this;
    }

    @Override
    public Transition setDuration(long duration) {
        setDurationAll(duration);
        return this;
    }

    public TransitionSet setDurationAll(long duration) {
        this.duration = duration;
        // A negative duration is stored on the set but is not passed to the children.
        if (this.duration >= 0) {
            int numChildren = children.size();
            for (int i = 0; i < numChildren; ++i) {
                children.get(i).setDuration(duration);
            }
        }
        return this;
    }

    @Override
    public Transition clone() {
        TransitionSet clone = (TransitionSet) super.clone();
        // Cloned children are re-added through addTransition, so their parent points at the clone
        // and they take its settings.
        clone.children = new ArrayList<Transition>();
        int numChildren = children.size();
        for (int i = 0; i < numChildren; ++i) {
            clone.addTransition(children.get(i).clone());
        }
        return clone;
    }

    
    /**
     * The first child start notifies the set's start once. The set ends when pendingCount reaches
     * zero. The listener removes itself from each child as that child ends.
     */
    public static class TransitionSetListener extends TransitionListenerAdapter {

        public TransitionSet mTransitionSet;

        public TransitionSetListener(TransitionSet transitionSet) {
            mTransitionSet = transitionSet;
        }

        @Override
        public void onTransitionStart(Transition transition) {
            if (!mTransitionSet.started) {
                mTransitionSet.notifyStart();
                mTransitionSet.started = true;
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            --mTransitionSet.pendingCount;
            if (mTransitionSet.pendingCount == 0) {
                mTransitionSet.started = false;
                mTransitionSet.notifyEnd();
            }
            transition.removeListener(this);
        }
    }

    @Override
    public void start() {
        // An empty set still reports both start and end, so its listeners always see completion.
        if (children.isEmpty()) {
            notifyStart();
            notifyEnd();
            return;
        }
        TransitionSetListener listener = new TransitionSetListener(this);
        for (Transition child : children) {
            child.addListener(listener);
        }
        // The listener is attached and pendingCount is set before any child starts. This way a
        // child that ends at once is still counted correctly.
        pendingCount = children.size();
        if (!together) {
            // Each child gets a one-shot listener that starts the next child when it ends. The
            // listener removes itself after firing.
            for (int i = 1; i < children.size(); ++i) {
                final Transition previous = children.get(i - 1);
                final Transition next = children.get(i);
                previous.addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        next.start();
                        transition.removeListener(this);
                    }
                });
            }
            Transition firstTransition = children.get(0);
            if (firstTransition != null) {
                firstTransition.start();
            }
        } else {
            for (Transition child : children) {
                child.start();
            }
        }
    }

    @Override
    public Transition removeListener(TransitionListener listener) {
        super.removeListener(listener);
        return this;
    }

    @Override
    public Transition addListener(TransitionListener listener) {
        super.addListener(listener);
        return this;
    }

    @Override
    public String toStringWithIndent(String indent) {
        // Each nesting level adds two spaces of indent to the child lines.
        String result = super.toStringWithIndent(indent);
        for (int i = 0; i < children.size(); ++i) {
            result = StringUtils.newBuilder(result, "\n").append(children.get(i).toStringWithIndent(indent + "  ")).toString();
        }
        return result;
    }

    @Override
    public void setPathMotion(PathMotion pathMotion) {
        // A null argument stores STRAIGHT_PATH_MOTION on the set, but the children get the
        // argument exactly as passed.
        if (pathMotion == null) {
            this.pathMotion = STRAIGHT_PATH_MOTION;
        } else {
            this.pathMotion = pathMotion;
        }
        flags |= 4;
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setPathMotion(pathMotion);
        }
    }

    @Override
    public void setPropagation(TransitionPropagation transitionPropagation) {
        // Only the flag is recorded here. The propagation value itself is not stored on the set.
        flags |= 2;
        int numChildren = children.size();
        for (int i = 0; i < numChildren; ++i) {
            children.get(i).setPropagation(transitionPropagation);
        }
    }

    @Override
    public void setEpicenterCallback(EpicenterCallback epicenterCallback) {
        this.epicenterCallback = epicenterCallback;
        flags |= 8;
        int numChildren = children.size();
        for (int i = 0; i < numChildren; ++i) {
            children.get(i).setEpicenterCallback(epicenterCallback);
        }
    }
}
