package com.ixvevel.np.core.di

/**
 * A context that has no activity task of its own (the application), so screens it starts open in
 * a new task.
 */
interface NewTaskContext
