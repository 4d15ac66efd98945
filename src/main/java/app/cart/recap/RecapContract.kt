package app.cart.recap

/**
 * Contract for the cart recap presenter.
 */
interface RecapContract
