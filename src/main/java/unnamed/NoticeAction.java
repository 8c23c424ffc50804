/*
 * Shows a text notice in a framed dialog for about two seconds as one task step, blocking the
 * calling thread, then removes the dialog and marks the step done.
 */
package unnamed;

public final class NoticeAction extends TaskStep
{
    private String label;
    
    public NoticeAction(String info)
    {
        this.label = info;
        this.type = 'd';
    }
    
    private PagedTextPanel dialog;

    public final void execute() throws GameException
    {
        //对话框
        dialog = new PagedTextPanel();
        dialog.setText(" " + label + " ", null, DebugLog.loadImage("txt_ud.png"), 2, 10, 0, DebugLog.loadImage("confirm_bg.png"), 11, 11);
        
        dialog.show();
        Screen.addWidget(dialog);
        Screen.repaint();
        
        try
        {
            Thread.sleep(2000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        
        Screen.removeWidget(dialog);

        // done is set even when the sleep is interrupted, because the catch only prints the trace.
        done = true;
    }
    
    public final void execute(int v)
    {
    }
}
