/*
 * Closes the loading dialog stored in the screen, reaching it through the ListSetupRunner and
 * CursorLoaderRunner back-references.
 */
package com.garvofen.att.codescanner.screen;

final class DismissLoadingRunner
    implements Runnable
{

    @Override
    public final void run()
    {
        parent.parent.screen.dialog.dismiss();
    }

    final ListSetupRunner parent;

    DismissLoadingRunner(ListSetupRunner listsetuprunner)
    {
        parent = listsetuprunner;
    }
}
