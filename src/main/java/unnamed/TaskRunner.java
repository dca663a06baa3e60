package unnamed;

public final class TaskRunner implements Runnable
{
    public final TaskHost owner;
    public final TaskRequest argument;

    public TaskRunner(TaskHost owner, TaskRequest argument)
    {
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run()
    {
        // Wraps the owner's call with its argument so it can be passed anywhere a Runnable
        // is expected.
        this.owner.handleTask(this.argument);
    }
}
