package ru.torbevo.app.logic

import ru.torbevo.app.data.model.Task
import ru.torbevo.app.data.model.TaskWrite

/**
 * Only text is trimmed; points and category pass through unchanged.
 */
suspend fun createTaskRequest(model: ParentViewModel, childId: Int, text: String, points: Int, category: String): Task =
    model.repo.api.createTask(
        TaskWrite(childId, text.trim(), points = points, category = category)
    )
