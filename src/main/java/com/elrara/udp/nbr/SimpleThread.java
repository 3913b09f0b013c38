/*
 * Runs a worker loop on its own thread. run calls onBirth once, then onLoop until it returns false
 * or close clears running_, and finally onDeath, which also runs when onBirth returns false.
 * Subclasses supply onLoop and may override the other hooks. close blocks until run has returned.
 */
package com.elrara.udp.nbr;

public abstract class SimpleThread extends Thread implements Dumpable {
    /**
     * Volatile because close writes it on another thread while run reads it. It is checked only
     * between onLoop calls, so a running onLoop always finishes first.
     */
    private volatile boolean running_ = true;

    public SimpleThread(String _name) {
        super(_name);
    }

    @Override
    public void run() {
        if (onBirth_i()) {
            while (running_) {
                try {
                    if (!onLoop_i())
                        break;
                } catch (Exception e) {
                    // traps on exception
                    e.printStackTrace();
                    // An exception does not end the loop: after printing it, the thread waits one
                    // second and calls onLoop again. An interrupt during the wait is ignored.
                    try {
                        sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                }
            }
        }
        onDeath_i();
    }

    /**
     * onStop runs on the calling thread after the flag is cleared and before join. If onLoop never
     * returns, join waits forever.
     */
    public void close() {
        running_ = false;
        onStop_i();
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, a thread named worker with id 12 gives worker{12}.
     */
    public String name() {
        StringBuilder s = new StringBuilder(64);
        s.append(getName());
        s.append("{");
        s.append(getId());
        s.append("}");
        return s.toString();
    }

    ////////////////////// private ////////////////////////

    private boolean onBirth_i() {
        boolean ok = onBirth();
        return ok;
    }

    private void onDeath_i() {
        onDeath();
    }

    private boolean onLoop_i() {
        boolean ok = onLoop();
        return ok;
    }

    private void onStop_i() {
        onStop();
    }

    ///////////////////// init/finish ///////////////////////

    protected abstract boolean onLoop();
    protected void onStop() {
    }

    protected boolean onBirth() {
        return true;
    }

    protected void onDeath() {
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void dump(Dumper _os) {
        _os.enter(getClass().getName());
        _os.write("name", getName());
        _os.write("id", getId());
        _os.write("running_", running_);

        _os.leave();
    }
}
