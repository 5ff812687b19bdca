// Stand-in for Minecraft's GoalSelector: starts, ticks and stops goals by priority, one goal per flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        goals.removeIf(wrapped -> {
            if (!filter.test(wrapped.goal)) {
                return false;
            }
            if (wrapped.running) {
                stop(wrapped);
            }
            return true;
        });
    }

    public void tick() {
        for (WrappedGoal wrapped : new ArrayList<>(goals)) {
            if (wrapped.running && !wrapped.goal.canContinueToUse()) {
                stop(wrapped);
            }
        }
        for (WrappedGoal wrapped : new ArrayList<>(goals)) {
            if (!wrapped.running && canTakeFlags(wrapped) && wrapped.goal.canUse()) {
                for (Goal.Flag flag : wrapped.goal.getFlags()) {
                    WrappedGoal holder = lockedFlags.get(flag);
                    if (holder != null) {
                        stop(holder);
                    }
                    lockedFlags.put(flag, wrapped);
                }
                wrapped.running = true;
                wrapped.goal.start();
            }
        }
        for (WrappedGoal wrapped : new ArrayList<>(goals)) {
            if (wrapped.running) {
                wrapped.goal.tick();
            }
        }
    }

    private boolean canTakeFlags(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && (holder.priority <= wrapped.priority || !holder.goal.isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private void stop(WrappedGoal wrapped) {
        wrapped.running = false;
        wrapped.goal.stop();
        lockedFlags.values().removeIf(holder -> holder == wrapped);
    }

    private static class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
