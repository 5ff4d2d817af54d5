/*
 * Holds one AntiAddictionManagerInstance, shared through the enum constant. Each setter stores its
 * value and then notifies the current listener, if one is set, on the caller's thread. The fields
 * are volatile, so a value written on one thread is seen on others.
 */
package com.talrator.common.antiaddiction;

/**
 * What the real-name check found: a guest, or a player of a known age. Recording either ends a
 * check, and the check completed listener is told.
 */
public enum AntiAddictionManager {
    INSTANCE;

    private final AntiAddictionManagerInstance instance = new AntiAddictionManagerInstance();

    public AntiAddictionManagerInstance get() {
        return instance;
    }

    public static class AntiAddictionManagerInstance {
        private volatile boolean guestMode;
        private volatile UserData userData;
        private volatile AntiAddictionRestrictionCheckListener checkCompletedListener;

        public void setGuestMode(boolean guestMode) {
            this.guestMode = guestMode;
            // The listener is notified on every call, even when the value does not change.
            checkCompleted();
        }

        public boolean isGuestMode() {
            return guestMode;
        }

        public void setUserData(UserData userData) {
            this.userData = userData;
            checkCompleted();
        }

        /**
         * The player's age, 0 while no check has told it.
         */
        public int getUserAge() {
            // Read into a local once, so a concurrent setUserData cannot change the value between
            // the null check and getAge.
            UserData data = userData;
            return data == null ? 0 : data.getAge();
        }

        public void setCheckCompletedListener(AntiAddictionRestrictionCheckListener listener) {
            // Holds only one listener: a new one replaces the old, and null stops notifications.
            checkCompletedListener = listener;
        }

        private void checkCompleted() {
            // Copied to a local for the same reason as in getUserAge: the field may change between
            // the check and the call.
            AntiAddictionRestrictionCheckListener listener = checkCompletedListener;
            if (listener != null) {
                listener.onCheckCompleted();
            }
        }

        public static class UserData {
            private final String name;
            private final int age;

            /**
             * Private, so a UserData is made only through Builder.
             */
            private UserData(String name, int age) {
                this.name = name;
                this.age = age;
            }

            public String getName() {
                return name;
            }

            public int getAge() {
                return age;
            }

            public static class Builder {
                private final String name;
                private final int age;

                public Builder(String name, int age) {
                    this.name = name;
                    this.age = age;
                }

                /**
                 * Each call returns a new UserData with the builder's name and age.
                 */
                public UserData build() {
                    return new UserData(name, age);
                }
            }
        }
    }
}
